// Stand-in for Minecraft's net.minecraft.client.resources.model.SimpleBakedModel: a baked model of fixed quads.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeGroup;

import org.jetbrains.annotations.Nullable;

/** Quads without a side are always drawn; culled quads only for their side. */
public record SimpleBakedModel(List<BakedQuad> unculledFaces, Map<Direction, List<BakedQuad>> culledFaces,
        boolean useAmbientOcclusion, boolean isGui3d, boolean usesBlockLight, TextureAtlasSprite getParticleIcon,
        ItemOverrides getOverrides) implements BakedModel {
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        return side == null ? unculledFaces : culledFaces.getOrDefault(side, List.of());
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    public static class Builder {
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        private final boolean hasAmbientOcclusion;
        private final boolean usesBlockLight;
        private final boolean isGui3d;
        private final ItemOverrides overrides;
        private TextureAtlasSprite particle;

        public Builder(boolean hasAmbientOcclusion, boolean usesBlockLight, boolean isGui3d, ItemTransforms transforms,
                ItemOverrides overrides) {
            // The item transforms are ignored here, while Minecraft keeps them for getTransforms.
            this.hasAmbientOcclusion = hasAmbientOcclusion;
            this.usesBlockLight = usesBlockLight;
            this.isGui3d = isGui3d;
            this.overrides = overrides;
        }

        public Builder particle(TextureAtlasSprite sprite) {
            this.particle = sprite;
            return this;
        }

        public Builder addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
            return this;
        }

        public Builder addCulledFace(Direction side, BakedQuad quad) {
            culled.computeIfAbsent(side, s -> new ArrayList<>()).add(quad);
            return this;
        }

        /**
         * The render types are dropped, while NeoForge keeps them for the model. A null particle
         * is also accepted here, where Minecraft throws "Missing particle!".
         */
        public BakedModel build(RenderTypeGroup renderTypes) {
            return new SimpleBakedModel(List.copyOf(unculled), Map.copyOf(culled), hasAmbientOcclusion, isGui3d,
                    usesBlockLight, particle, overrides);
        }
    }
}
