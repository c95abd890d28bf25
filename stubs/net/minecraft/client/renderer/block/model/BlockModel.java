// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockModel: only the members this mod calls.
// The model's elements are not read: a baked BlockModel has no quads of its own.
package net.minecraft.client.renderer.block.model;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class BlockModel implements UnbakedModel {
    public static BlockModel fromString(String json) {
        // Ignores the JSON, while Minecraft parses it.
        return new BlockModel();
    }

    public static BakedQuad bakeFace(BlockElement element, BlockElementFace face, TextureAtlasSprite sprite, Direction direction,
            ModelState state) {
        // Vertex data is all zeros and shade is fixed here, while Minecraft computes them from the
        // element and face.
        return new BakedQuad(new int[32], face.tintIndex(), state.getRotation().rotateTransform(direction), sprite, true,
                true);
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> resolver) {
        // No parents are loaded in the stand-in host.
    }

    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        return new SimpleBakedModel.Builder(true, true, false, null, null).build(null);
    }
}
