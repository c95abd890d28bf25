// Stand-in for NeoForge's net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext: only the members this mod calls.
package net.neoforged.neoforge.client.model.geometry;

import com.mojang.math.Transformation;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.RenderTypeGroup;

public interface IGeometryBakingContext {
    Material getMaterial(String name);

    Transformation getRootTransform();

    RenderTypeGroup getRenderType(ResourceLocation name);

    boolean useAmbientOcclusion();

    boolean useBlockLight();

    boolean isGui3d();

    ItemTransforms getTransforms();
}
