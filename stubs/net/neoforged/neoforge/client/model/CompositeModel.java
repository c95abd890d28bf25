// Stand-in for NeoForge's net.neoforged.neoforge.client.model.CompositeModel: only the baked builder this mod calls
// while baking; the stand-in host never bakes.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;

public class CompositeModel {
    public static class Baked {
        public static Builder builder(IGeometryBakingContext owner, TextureAtlasSprite particle, ItemOverrides overrides,
                ItemTransforms cameraTransforms) {
            return new Builder();
        }

        public static class Builder {
            public void addLayer(BakedModel model) {
            }

            public BakedModel build() {
                throw new UnsupportedOperationException("No model baking in the stand-in host");
            }
        }
    }
}
