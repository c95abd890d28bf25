/*
 * Supplies the models for each unit port variant, and on the client draws a coloured unit id over
 * the port body. Each variant holds three AE2 part models for the off, powered and channel states,
 * and each combines a status model, the frequency model and that variant's front model. register
 * hands all their model locations to PartModels. On the client, JSON models that name the
 * pp2mp_unit_port loader are read as plain block models and baked. The result is wrapped so that
 * unsided quad requests also get indicator cubes built from a long in the model data, cached per
 * value.
 */
package org.evbevex.part.unit.port.base;

import appeng.api.parts.IPartModel;
import appeng.api.parts.PartModels;
import appeng.api.util.AEColor;
import appeng.client.render.cablebus.CubeBuilder;
import appeng.core.AppEng;
import appeng.parts.PartModel;
import appeng.util.Platform;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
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
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

import org.evbevex.part.Pp2mpIndicatorColor;
import org.evbevex.part.Pp2mpPartModels;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public record Pp2mpUnitPortPartModel(IPartModel off, IPartModel on, IPartModel channel) {
    /**
     * The indicator cubes fill a thin slab from z 3 to 3.01, only 0.01 deep.
     */
    private static final float UNIT_ID_INDICATOR_MIN_Z = 3f;
    private static final float UNIT_ID_INDICATOR_MAX_Z = 3.01f;

    private static final ResourceLocation MODEL_TRANSFER_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_transfer");
    public static final Pp2mpUnitPortPartModel MODEL_TRANSFER = new Pp2mpUnitPortPartModel(MODEL_TRANSFER_RL);

    private static final ResourceLocation MODEL_DROP_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_drop");
    public static final Pp2mpUnitPortPartModel MODEL_DROP = new Pp2mpUnitPortPartModel(MODEL_DROP_RL);

    private static final ResourceLocation MODEL_PLACE_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_place");
    public static final Pp2mpUnitPortPartModel MODEL_PLACE = new Pp2mpUnitPortPartModel(MODEL_PLACE_RL);

    private static final ResourceLocation MODEL_PROVIDER_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_provider");
    public static final Pp2mpUnitPortPartModel MODEL_PROVIDER = new Pp2mpUnitPortPartModel(MODEL_PROVIDER_RL);

    private static final ResourceLocation MODEL_RETURN_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_return");
    public static final Pp2mpUnitPortPartModel MODEL_RETURN = new Pp2mpUnitPortPartModel(MODEL_RETURN_RL);

    private static final ResourceLocation MODEL_EXTRACT_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_extract");
    public static final Pp2mpUnitPortPartModel MODEL_EXTRACT = new Pp2mpUnitPortPartModel(MODEL_EXTRACT_RL);

    private static final ResourceLocation MODEL_BREAK_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_break");
    public static final Pp2mpUnitPortPartModel MODEL_BREAK = new Pp2mpUnitPortPartModel(MODEL_BREAK_RL);

    private static final ResourceLocation MODEL_COLLECT_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_collect");
    public static final Pp2mpUnitPortPartModel MODEL_COLLECT = new Pp2mpUnitPortPartModel(MODEL_COLLECT_RL);

    private static final ResourceLocation MODEL_REDSTONE_RL = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_unit_port_redstone");
    public static final Pp2mpUnitPortPartModel MODEL_REDSTONE = new Pp2mpUnitPortPartModel(MODEL_REDSTONE_RL);

    /**
     * The three state models are built in off, on, channel order, and each lists status,
     * frequency, then this variant's front model.
     */
    Pp2mpUnitPortPartModel(ResourceLocation front) {
        this(
                new PartModel(Pp2mpPartModels.STATUS_OFF, Pp2mpPartModels.FREQUENCY, front),
                new PartModel(Pp2mpPartModels.STATUS_ON, Pp2mpPartModels.FREQUENCY, front),
                new PartModel(Pp2mpPartModels.STATUS_HAS_CHANNEL, Pp2mpPartModels.FREQUENCY, front));
    }

    /**
     * Flattens the locations of all three state models into one list, so every status, frequency
     * and front location is registered.
     */
    public static void register(final Pp2mpUnitPortPartModel models) {
        PartModels.registerModels(models.models().stream().flatMap(model -> model.getModels().stream()).toList());
    }

    @OnlyIn(Dist.CLIENT)
    public static void registerGeometryLoaders(final ModelEvent.RegisterGeometryLoaders event) {
        // Any model JSON whose loader is this id is handed to UnitPortGeometryLoader.INSTANCE.
        event.register(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_unit_port"), UnitPortGeometryLoader.INSTANCE);
    }

    public IPartModel getModel(boolean hasPower, boolean hasChannel) {
        // The channel model needs both flags, and power alone gives on; a channel without power,
        // as in (false, true), falls through to off.
        return hasPower && hasChannel ? this.channel : hasPower ? this.on : this.off;
    }

    public List<IPartModel> models() {
        return List.of(this.off, this.on, this.channel);
    }

    private enum UnitPortGeometryLoader implements IGeometryLoader<UnitPortModelGeometry> {
        INSTANCE;

        @Override
        public @NonNull UnitPortModelGeometry read(
                @NonNull JsonObject json,
                @NonNull JsonDeserializationContext context) {
            // The deep copy leaves the caller's JSON untouched. Removing the loader key lets the
            // rest be parsed again as an ordinary BlockModel.
            var modelObject = json.deepCopy();
            modelObject.remove("loader");
            return new UnitPortModelGeometry(BlockModel.fromString(modelObject.toString()));
        }
    }

    private record UnitPortModelGeometry(BlockModel bodyModel)
            implements IUnbakedGeometry<UnitPortModelGeometry> {
        private static final Material UNIT_ID_TEXTURE = new Material(
                InventoryMenu.BLOCK_ATLAS,
                AppEng.makeId("part/p2p_tunnel_frequency"));

        @Override
        public void resolveParents(
                @NonNull Function<ResourceLocation, UnbakedModel> modelGetter,
                @NonNull IGeometryBakingContext context) {
            // The body's parents are resolved here so that inherited elements and textures are in
            // place when bake runs.
            bodyModel.resolveParents(modelGetter);
        }

        @Override
        public @NonNull BakedModel bake(
                @NonNull IGeometryBakingContext context,
                @NonNull ModelBaker baker,
                @NonNull Function<Material, TextureAtlasSprite> spriteGetter,
                @NonNull ModelState modelState,
                @NonNull ItemOverrides overrides) {
            // A null bake result becomes an IllegalStateException instead of being wrapped.
            var bakedBody = bodyModel.bake(baker, spriteGetter, modelState);
            if (bakedBody == null) {
                throw new IllegalStateException("Failed to bake unit port body model");
            }
            return Pp2mpPartModels.Client.withoutShade(new UnitPortBakedModel(
                    bakedBody, spriteGetter.apply(UNIT_ID_TEXTURE)));
        }
    }

    private static final class UnitPortBakedModel extends BakedModelWrapper<BakedModel> implements IDynamicBakedModel {
        /**
         * Maps the raw model-data long to its indicator quads, capped at 100 entries so distinct
         * frequency and active combinations cannot grow it without limit.
         */
        private final Cache<Long, List<BakedQuad>> quadCache = CacheBuilder.newBuilder()
                .maximumSize(100L)
                .build();
        private final TextureAtlasSprite texture;

        private UnitPortBakedModel(BakedModel originalModel, TextureAtlasSprite texture) {
            super(originalModel);
            this.texture = texture;
        }

        /**
         * colorIndex 0 to 3 picks a corner of a 2x2 cell: U is index % 2 and V is 1 - index / 2,
         * so index 0 gives (0, 1), index 1 gives (1, 1), 2 gives (0, 0) and 3 gives (1, 0). The
         * same colour is then placed in each of four 2x2 clusters, with bases at (7,3), (11,7),
         * (7,11) and (3,7).
         */
        private static void addUnitIdCells(CubeBuilder builder, int colorIndex) {
            var colorU = (float) (colorIndex % 2);
            var colorV = 1f - (float) (colorIndex / 2);
            addUnitIdCell(builder, 7f, 3f, colorU, colorV);
            addUnitIdCell(builder, 11f, 7f, colorU, colorV);
            addUnitIdCell(builder, 7f, 11f, colorU, colorV);
            addUnitIdCell(builder, 3f, 7f, colorU, colorV);
        }

        /**
         * Builds a 1x1 cube at the base position plus the colour offset. For example, base (7, 3)
         * with offset (1, 1) spans (8, 4, 3) to (9, 5, 3.01).
         */
        private static void addUnitIdCell(CubeBuilder builder, float baseU, float baseV, float colorU, float colorV) {
            var u = baseU + colorU;
            var v = baseV + colorV;
            builder.addCube(
                    u, v, UNIT_ID_INDICATOR_MIN_Z,
                    u + 1f, v + 1f, UNIT_ID_INDICATOR_MAX_Z);
        }

        @Override
        public @NonNull List<BakedQuad> getQuads(
                @Nullable BlockState state,
                @Nullable Direction direction,
                @NonNull RandomSource random,
                @NonNull ModelData modelData,
                @Nullable RenderType renderType) {
            // The wrapped model's quads are copied into a new list so that indicator quads can be
            // appended without touching the original list.
            var quads = new ArrayList<>(super.getQuads(state, direction, random, modelData, renderType));
            // Indicators are added only for the unsided request, so each face-culled pass returns
            // just the body.
            if (direction != null) {
                return quads;
            }
            var flags = modelData.get(Pp2mpUnitPortPart.PP2MP_UNIT_ID);
            // When the part supplies no unit id in the model data, only the body is drawn.
            if (flags == null) {
                return quads;
            }
            try {
                // On a miss the cache builds and stores the quads. If building throws, the
                // exception is dropped and only the body quads are returned.
                quads.addAll(quadCache.get(flags, () -> buildIdentityQuads(flags)));
            } catch (ExecutionException ignored) {
            }
            return quads;
        }

        // Low 16 bits hold the frequency, bit 16 marks the indicator as active.
        private List<BakedQuad> buildIdentityQuads(long flags) {
            // Only the low 16 bits are passed to toColors, and the loop below reads entries 0 to 3
            // of the result.
            var colors = Platform.p2p().toColors((short) (flags & 0xFFFF));
            // For example, flags 0x10005 gives frequency 5 with the indicator active, while
            // 0x00005 gives the same colours inactive.
            var active = (flags & (1L << 16)) != 0;
            var builder = new CubeBuilder();
            builder.setTexture(texture);
            // Cells are emissive only while the indicator is active, and the flag is cleared again
            // after the loop.
            builder.setEmissiveMaterial(active);
            for (int colorIndex = 0; colorIndex < 4; colorIndex++) {
                Pp2mpIndicatorColor.apply(builder, colors[colorIndex], active);
                addUnitIdCells(builder, colorIndex);
            }
            builder.setEmissiveMaterial(false);
            // The immutable copy is what the cache stores and shares across every later getQuads
            // call.
            return List.copyOf(builder.getOutput());
        }
    }
}
