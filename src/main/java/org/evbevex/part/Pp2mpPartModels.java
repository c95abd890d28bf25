/*
 * Holds three part models, chosen by power and channel state, which differ only in their status
 * layer; each also uses the shared frequency layer and the part's own front model. The client side
 * registers an "unshaded" geometry loader. It reads JSON that either names another model through
 * "source" or contains an inline block model, bakes it, and wraps the result. The wrapper returns
 * shaded quads as unshaded copies, caching each copy against its original quad.
 */
package org.evbevex.part;

import appeng.api.parts.IPartModel;
import appeng.parts.PartModel;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public record Pp2mpPartModels(
        IPartModel off, IPartModel on, IPartModel channel) {
    /**
     * Locations resolve under the ae2_batchcraft namespace at part/p2p/, for example
     * ae2_batchcraft:part/p2p/status_off.
     */
    public static final ResourceLocation STATUS_OFF = location("status_off");
    public static final ResourceLocation STATUS_ON = location("status_on");
    public static final ResourceLocation STATUS_HAS_CHANNEL = location("status_has_channel");
    public static final ResourceLocation FREQUENCY = location("frequency");

    /**
     * Each of the three models combines one status model, the shared frequency model and the given
     * front, in that order.
     */
    public Pp2mpPartModels(ResourceLocation front) {
        this(
                new PartModel(STATUS_OFF, FREQUENCY, front),
                new PartModel(STATUS_ON, FREQUENCY, front),
                new PartModel(STATUS_HAS_CHANNEL, FREQUENCY, front));
    }

    private static ResourceLocation location(String res) {
        return ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/p2p/" + res);
    }

    /**
     * Without power the result is always off, whatever isActive is. With power it is channel when
     * active and on otherwise, so (true, false) gives on.
     */
    public IPartModel getModel(boolean hasPower, boolean isActive) {
        return hasPower ? (isActive ? channel : on) : off;
    }

    /**
     * Listed in the same order as the record components: off, on, channel.
     */
    public List<IPartModel> getModels() {
        return List.of(off, on, channel);
    }

    public static final class Client {
        private Client() {
        }

        /**
         * Wraps any baked model so that its shaded quads come back with shading turned off.
         */
        public static BakedModel withoutShade(BakedModel model) {
            return new UnshadedBakedModel(model);
        }

        /**
         * Model JSON that names ae2_batchcraft:unshaded as its loader is read by
         * UnshadedModelLoader.
         */
        public static void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
            event.register(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "unshaded"), UnshadedModelLoader.INSTANCE);
        }

        /**
         * read fills exactly one of body or source and leaves the other null; source takes
         * precedence wherever both are checked.
         */
        private record Geometry(@Nullable BlockModel body, @Nullable ResourceLocation source) implements IUnbakedGeometry<Geometry> {
            @Override
            public void resolveParents(@NonNull Function<ResourceLocation, UnbakedModel> modelGetter, @NonNull IGeometryBakingContext context) {
                // With a source, parent resolution is handed to the referenced model; otherwise
                // the inline body resolves its own parents, and inlineModel throws if it is
                // absent.
                if (source != null) {
                    modelGetter.apply(source).resolveParents(modelGetter);
                    return;
                }
                inlineModel().resolveParents(modelGetter);
            }

            @Override
            public @NonNull BakedModel bake(
                    @NonNull IGeometryBakingContext context,
                    @NonNull ModelBaker baker,
                    @NonNull Function<Material, TextureAtlasSprite> spriteGetter,
                    @NonNull ModelState modelState,
                    @NonNull ItemOverrides overrides) {
                // A source is baked by location through the baker and an inline body is baked
                // directly. A null result fails loading with a message that shows the source,
                // which is null for inline models.
                BakedModel baked = source != null
                        ? baker.bake(source, modelState, spriteGetter)
                        : inlineModel().bake(baker, spriteGetter, modelState);
                if (baked == null) {
                    throw new IllegalStateException("Failed to bake unshaded model: " + source);
                }
                return withoutShade(baked);
            }

            private BlockModel inlineModel() {
                if (body == null) {
                    throw new IllegalStateException("Unshaded geometry requires a source or an inline model");
                }
                return body;
            }
        }

        private enum UnshadedModelLoader implements IGeometryLoader<Geometry> {
            INSTANCE;

            @Override
            public @NonNull Geometry read(
                    JsonObject json,
                    @NonNull JsonDeserializationContext context) {
                // A "source" key takes priority, and every other key in the object is then
                // ignored.
                if (json.has("source")) {
                    return new Geometry(
                            null,
                            ResourceLocation.parse(json.get("source").getAsString()));
                }

                // The copy lets "loader" be removed without changing the original JSON; the
                // remaining keys are then deserialized as an ordinary block model.
                JsonObject body = json.deepCopy();
                body.remove("loader");
                return new Geometry(context.deserialize(body, BlockModel.class), null);
            }
        }

        private static final class UnshadedBakedModel extends BakedModelWrapper<BakedModel>
                implements IDynamicBakedModel {
            /**
             * Guava's weakKeys compares keys by identity, so each original quad instance maps to
             * its own copy. With at most 4096 entries, an evicted copy is simply rebuilt the next
             * time it is needed.
             */
            private final LoadingCache<BakedQuad, BakedQuad> quads = CacheBuilder.newBuilder()
                    .weakKeys()
                    .maximumSize(4096)
                    .build(CacheLoader.from(Client::removeShade));

            private UnshadedBakedModel(BakedModel wrapped) {
                super(wrapped);
            }

            @Override
            public @NonNull List<BakedQuad> getQuads(
                    @Nullable BlockState state,
                    @Nullable Direction side,
                    @NonNull RandomSource rand) {
                // Forwards to the model-data overload with empty data and no render type, so both
                // overloads strip shading the same way.
                return this.getQuads(state, side, rand, ModelData.EMPTY, null);
            }

            @Override
            public @NonNull List<BakedQuad> getQuads(
                    @Nullable BlockState state,
                    @Nullable Direction side,
                    @NonNull RandomSource rand,
                    @NonNull ModelData data,
                    @Nullable RenderType renderType) {
                return withoutShade(originalModel.getQuads(state, side, rand, data, renderType));
            }

            /**
             * Quads that are already unshaded pass through as they are; only shaded ones are
             * swapped for their cached copies, and the result is a new list.
             */
            private List<BakedQuad> withoutShade(List<BakedQuad> quads) {
                return quads.stream()
                        .map(quad -> quad.isShade() ? this.quads.getUnchecked(quad) : quad)
                        .toList();
            }
        }

        /**
         * Copies the vertex array so the new quad shares no vertex data with the original. Tint
         * index, direction, sprite and ambient occlusion are kept; only the shade flag becomes
         * false.
         */
        private static BakedQuad removeShade(BakedQuad quad) {
            return new BakedQuad(
                    quad.getVertices().clone(),
                    quad.getTintIndex(),
                    quad.getDirection(),
                    quad.getSprite(),
                    false,
                    quad.hasAmbientOcclusion());
        }
    }
}
