// Stand-in for NeoForge's net.neoforged.neoforge.client.model.CompositeModel: only the baked builder this mod calls;
// the layers' quads are joined into one model.
package net.neoforged.neoforge.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;

public class CompositeModel {
    public static class Baked {
        public static Builder builder(IGeometryBakingContext owner, TextureAtlasSprite particle, ItemOverrides overrides,
                ItemTransforms cameraTransforms) {
            return new Builder(particle, overrides, cameraTransforms);
        }

        public static class Builder {
            private final List<BakedModel> layers = new ArrayList<>();
            private final SimpleBakedModel.Builder joined;

            Builder(TextureAtlasSprite particle, ItemOverrides overrides, ItemTransforms transforms) {
                // Ambient occlusion and GUI depth are fixed on and block light off, where NeoForge
                // takes all three from the owner context, which this stub ignores.
                this.joined = new SimpleBakedModel.Builder(true, true, false, transforms, overrides).particle(particle);
            }

            public void addLayer(BakedModel model) {
                layers.add(model);
            }

            public BakedModel build() {
                for (var layer : layers) {
                    // The layers are flattened into one model, where NeoForge keeps them as
                    // separate children.
                    layer.getQuads(null, null, null).forEach(joined::addUnculledFace);
                    for (var side : Direction.values()) {
                        layer.getQuads(null, side, null).forEach(quad -> joined.addCulledFace(side, quad));
                    }
                }
                return joined.build(null);
            }
        }
    }
}
