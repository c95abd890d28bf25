// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockModel: only the members this mod calls.
// Model parsing and baking need the client's resources; the stand-in host never bakes.
package net.minecraft.client.renderer.block.model;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class BlockModel implements UnbakedModel {
    public static BlockModel fromString(String json) {
        throw new UnsupportedOperationException("No model parsing in the stand-in host");
    }

    public static BakedQuad bakeFace(BlockElement element, BlockElementFace face, TextureAtlasSprite sprite, Direction direction,
            ModelState state) {
        throw new UnsupportedOperationException("No model baking in the stand-in host");
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> resolver) {
        // No parents are loaded in the stand-in host.
    }

    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        throw new UnsupportedOperationException("No model baking in the stand-in host");
    }
}
