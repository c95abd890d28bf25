// Stand-in for NeoForge's net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper: only the members this
// mod calls while baking; the stand-in host never bakes.
package net.neoforged.neoforge.client.model.geometry;

import java.util.List;

import com.mojang.math.Transformation;

import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;

public final class UnbakedGeometryHelper {
    private UnbakedGeometryHelper() {
    }

    public static ModelState composeRootTransformIntoModelState(ModelState modelState, Transformation rootTransform) {
        throw new UnsupportedOperationException("No model baking in the stand-in host");
    }

    public static List<BlockElement> createUnbakedItemElements(int layerIndex, TextureAtlasSprite sprite) {
        throw new UnsupportedOperationException("No model baking in the stand-in host");
    }
}
