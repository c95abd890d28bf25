// Stand-in for Minecraft's net.minecraft.client.resources.model.SimpleBakedModel: only its Builder, which this
// mod calls while baking; the stand-in host never bakes.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.RenderTypeGroup;

public class SimpleBakedModel {
    public static class Builder {
        public Builder(boolean hasAmbientOcclusion, boolean usesBlockLight, boolean isGui3d, ItemTransforms transforms,
                ItemOverrides overrides) {
        }

        public Builder particle(TextureAtlasSprite sprite) {
            return this;
        }

        public Builder addUnculledFace(BakedQuad quad) {
            return this;
        }

        public Builder addCulledFace(Direction side, BakedQuad quad) {
            return this;
        }

        public BakedModel build(RenderTypeGroup renderTypes) {
            throw new UnsupportedOperationException("No model baking in the stand-in host");
        }
    }
}
