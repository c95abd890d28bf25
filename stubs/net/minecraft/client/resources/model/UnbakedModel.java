// Stand-in for Minecraft's net.minecraft.client.resources.model.UnbakedModel: only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public interface UnbakedModel {
    void resolveParents(Function<ResourceLocation, UnbakedModel> resolver);
}
