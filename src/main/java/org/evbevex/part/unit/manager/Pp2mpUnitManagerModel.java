/*
 * Adds a pp2mp unit manager overlay to the AE2 cable bus block's models. register hands the three
 * part model ids to AE2, and registerGeometryLoaders installs the indicator loader before baking.
 * After baking, modifyBakingResult swaps every cable bus state model for a ManagerBakedModel. When
 * the cable bus holds a Pp2mpUnitManagerPart, that wrapper copies the part's frequency and unit id
 * into the block's model data, then appends the base, glass and indicator quads. The indicator
 * model turns each value into four colored cells, caching quads per pair of values.
 */
package org.evbevex.part.unit.manager;

import appeng.api.parts.IPartModel;
import appeng.api.parts.PartModels;
import appeng.api.util.AEColor;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.client.render.cablebus.CubeBuilder;
import appeng.client.render.cablebus.P2PTunnelFrequencyModelData;
import appeng.core.AppEng;
import appeng.core.definitions.AEBlocks;
import appeng.parts.PartModel;
import appeng.util.Platform;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

import org.evbevex.Ae2bcMod;
import org.evbevex.part.Pp2mpIndicatorColor;
import org.evbevex.part.Pp2mpPartModels;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public final class Pp2mpUnitManagerModel {
    public static final ResourceLocation BASE_MODEL = ResourceLocation.fromNamespaceAndPath(
            "ae2_batchcraft",
            "part/pp2mp_unit_manager"
    );
    public static final ResourceLocation GLASS_MODEL = ResourceLocation.fromNamespaceAndPath(
            "ae2_batchcraft",
            "part/pp2mp_unit_manager_glass"
    );
    public static final ResourceLocation FREQUENCY_MODEL = ResourceLocation.fromNamespaceAndPath(
            "ae2_batchcraft",
            "part/pp2mp_unit_manager_frequency"
    );
    /**
     * Carries the unit id flags, read with the same layout as the frequency: low 16 bits as
     * colors, bit 16 as the active flag.
     */
    public static final ModelProperty<Long> PP2MP_UNIT_ID = new ModelProperty<>();

    /**
     * Groups the three model ids so register can pass all of them to AE2's part model registry in
     * one call.
     */
    private static final IPartModel MODEL = new PartModel(BASE_MODEL, GLASS_MODEL, FREQUENCY_MODEL);

    public static void register() {
        PartModels.registerModels(MODEL.getModels());
    }

    @OnlyIn(Dist.CLIENT)
    public static void modifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // Needs the baked map to already hold the three standalone models and the cable bus state
        // models, since the wrapper looks them up by location.
        ManagerBakedModel.wrapCableBusModels(event.getModels());
    }

    @OnlyIn(Dist.CLIENT)
    public static void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        event.register(
                ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_unit_manager_frequency"),
                IndicatorLightGeometryLoader.INSTANCE
        );
    }

    public static final class ManagerBakedModel extends BakedModelWrapper<BakedModel> implements IDynamicBakedModel {
        private final BakedModel frequencyModel;
        private final List<BakedQuad> baseQuads;
        private final List<BakedQuad> glassQuads;

        /**
         * Replaces each cable bus state's entry in the map in place. If any of the three part
         * models is absent, it logs and leaves the map untouched.
         */
        public static void wrapCableBusModels(Map<ModelResourceLocation, BakedModel> models) {
            var baseModel = models.get(ModelResourceLocation.standalone(BASE_MODEL));
            var glassModel = models.get(ModelResourceLocation.standalone(GLASS_MODEL));
            var frequencyModel = models.get(ModelResourceLocation.standalone(FREQUENCY_MODEL));
            if (baseModel == null || glassModel == null || frequencyModel == null) {
                Ae2bcMod.LOGGER.error("Cannot find unit manager baked models");
                return;
            }

            // Keyed by instance identity, so states that share one baked model also share one
            // wrapper. The base and glass quads are then copied once per distinct model rather
            // than once per state.
            var wrappedModels = new IdentityHashMap<BakedModel, BakedModel>();

            for (var state : AEBlocks.CABLE_BUS.block().getStateDefinition().getPossibleStates()) {
                var location = BlockModelShaper.stateToModelLocation(state);
                var originalModel = models.get(location);

                // A state without a model is logged and skipped, and the remaining states are
                // still wrapped.
                if (originalModel == null) {
                    Ae2bcMod.LOGGER.error("Cannot find cable bus baked model: {}", location);
                    continue;
                }

                var wrapped = wrappedModels.computeIfAbsent(originalModel,
                        model -> new ManagerBakedModel(model, baseModel, glassModel, frequencyModel));
                models.put(location, wrapped);
            }
        }

        /**
         * The base and glass quads are fetched once here with no state, no side and the cutout
         * render type, so only that set is kept. The frequency model is kept whole because its
         * quads depend on per-block data.
         */
        public ManagerBakedModel(BakedModel originalModel, BakedModel baseModel, BakedModel glassModel,
                                 BakedModel frequencyModel) {
            super(originalModel);
            this.frequencyModel = frequencyModel;
            this.baseQuads = List.copyOf(
                    baseModel.getQuads(null, null, RandomSource.create(), ModelData.EMPTY, RenderType.cutout())
            );
            this.glassQuads = List.copyOf(
                    glassModel.getQuads(null, null, RandomSource.create(), ModelData.EMPTY, RenderType.cutout())
            );
        }

        @Override
        public @NonNull ModelData getModelData(@NonNull BlockAndTintGetter level, @NonNull BlockPos pos,
                                               @NonNull BlockState state, @NonNull ModelData modelData) {
            // Starts from the wrapped model's data so whatever it supplies survives, and only adds
            // the two properties on top.
            var delegatedData = super.getModelData(level, pos, state, modelData);
            if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity cableBus)) {
                return delegatedData;
            }

            // Only the part returned for a null side is checked; a manager found on any other side
            // is not considered here.
            var part = cableBus.getCableBus().getPart(null);
            if (!(part instanceof Pp2mpUnitManagerPart manager)) {
                return delegatedData;
            }

            var managerData = manager.getModelData();
            var frequency = managerData.get(P2PTunnelFrequencyModelData.FREQUENCY);
            var unitId = managerData.get(PP2MP_UNIT_ID);
            // Missing values become 0 so both properties are always present once a manager is
            // found. getQuads relies on that presence, not on the value, to decide whether to draw
            // the overlay.
            var frequencyFlags = frequency == null ? 0L : frequency;
            var unitIdFlags = unitId == null ? 0L : unitId;
            return delegatedData.derive()
                    .with(P2PTunnelFrequencyModelData.FREQUENCY, frequencyFlags)
                    .with(PP2MP_UNIT_ID, unitIdFlags)
                    .build();
        }

        @Override
        public @NonNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction direction,
                                                 @NonNull RandomSource random, @NonNull ModelData data,
                                                 @Nullable RenderType renderType) {
            var original = super.getQuads(state, direction, random, data, renderType);
            // Overlay quads are added only to the unculled, cutout or untyped request. Each culled
            // face and every other render type returns the wrapped model's quads unchanged, so the
            // overlay is emitted once per pass.
            if (direction != null || !(renderType == null || renderType == RenderType.cutout())) {
                return original;
            }

            var frequency = data.get(P2PTunnelFrequencyModelData.FREQUENCY);
            var unitId = data.get(PP2MP_UNIT_ID);
            // A null unit id means getModelData found no manager here, so the plain cable bus is
            // drawn.
            if (unitId == null) {
                return original;
            }

            // Copies the wrapped list before adding to it, so the list the wrapped model returned
            // is never changed.
            var quads = new ArrayList<BakedQuad>(original);
            quads.addAll(baseQuads);
            quads.addAll(glassQuads);

            // Builds fresh data holding only the two properties, with frequency defaulting to 0.
            // This keeps the FREQUENCY check in IndicatorLightModel.getQuads passing.
            var frequencyData = ModelData.builder()
                    .with(P2PTunnelFrequencyModelData.FREQUENCY, frequency != null ? frequency : 0L)
                    .with(PP2MP_UNIT_ID, unitId)
                    .build();
            quads.addAll(frequencyModel.getQuads(null, null, random, frequencyData, RenderType.cutout()));
            return quads;
        }
    }

    /**
     * Acts as both the loader and the unbaked geometry, so one stateless instance serves every
     * model that names this loader.
     */
    public static final class IndicatorLightGeometryLoader implements IUnbakedGeometry<IndicatorLightGeometryLoader>,
            IGeometryLoader<IndicatorLightGeometryLoader> {
        private static final IndicatorLightGeometryLoader INSTANCE = new IndicatorLightGeometryLoader();
        private static final Material FREQ_TEXTURE = new Material(
                InventoryMenu.BLOCK_ATLAS,
                AppEng.makeId("part/p2p_tunnel_frequency")
        );

        @Override
        public @NonNull IndicatorLightGeometryLoader read(@NonNull JsonObject json,
                                                          @NonNull JsonDeserializationContext context) {
            // The JSON body is ignored; every reference yields the same singleton.
            return INSTANCE;
        }

        @Override
        public @NonNull BakedModel bake(@NonNull IGeometryBakingContext context, @NonNull ModelBaker baker,
                                        @NonNull Function<Material, TextureAtlasSprite> spriteGetter,
                                        @NonNull ModelState modelState, @NonNull ItemOverrides overrides) {
            // Resolves AE2's tunnel frequency sprite and wraps the result through
            // Pp2mpPartModels.Client.withoutShade.
            return Pp2mpPartModels.Client.withoutShade(
                    new IndicatorLightModel(spriteGetter.apply(FREQ_TEXTURE))
            );
        }
    }

    private static final class IndicatorLightModel implements IDynamicBakedModel {
        private final TextureAtlasSprite texture;
        /**
         * Holds up to 100 quad lists keyed by the pair of flag values, so repeated frequency and
         * unit id pairs reuse their quads.
         */
        private final Cache<IndicatorState, List<BakedQuad>> quadCache = CacheBuilder.newBuilder()
                .maximumSize(100)
                .build();

        private IndicatorLightModel(TextureAtlasSprite texture) {
            this.texture = texture;
        }

        @Override
        public @NonNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                                 @NonNull RandomSource random, @NonNull ModelData modelData,
                                                 @Nullable RenderType renderType) {
            // Side quads are always empty, and so is data that lacks FREQUENCY, which covers
            // requests not coming through ManagerBakedModel.
            if (side != null || !modelData.has(P2PTunnelFrequencyModelData.FREQUENCY)) {
                return Collections.emptyList();
            }

            var frequency = modelData.get(P2PTunnelFrequencyModelData.FREQUENCY);
            var unitId = modelData.get(PP2MP_UNIT_ID);
            var frequencyFlags = frequency == null ? 0L : frequency;
            var unitIdFlags = unitId == null ? 0L : unitId;
            // The record's generated equality compares both longs, so two blocks with equal flags
            // hit the same entry. For example, (0x1ABCD, 0) and (0x1ABCD, 0) match.
            var cacheState = new IndicatorState(frequencyFlags, unitIdFlags);
            var cached = quadCache.getIfPresent(cacheState);
            if (cached != null) {
                return cached;
            }

            var built = build(frequencyFlags, unitIdFlags);
            quadCache.put(cacheState, built);
            return built;
        }

        private List<BakedQuad> build(long frequencyFlags, long unitIdFlags) {
            var builder = new CubeBuilder();
            builder.setTexture(texture);
            // The corners come from the frequency and the center from the unit id. Each pass sets
            // its own emissive flag before adding cubes, so one may glow while the other does not.
            addFrequencyCorners(builder, frequencyFlags);
            addPatternP2PUnitCenter(builder, unitIdFlags);
            builder.setEmissiveMaterial(false);
            return List.copyOf(builder.getOutput());
        }

        /**
         * Each of the four colors is set on the builder before its cells are added, so every cell
         * takes the color current at that moment.
         */
        private void addFrequencyCorners(CubeBuilder builder, long flags) {
            var colors = colors(flags);
            var active = isActive(flags);
            builder.setEmissiveMaterial(active);
            for (var colorIndex = 0; colorIndex < 4; colorIndex++) {
                Pp2mpIndicatorColor.apply(builder, colors[colorIndex], active);
                addColorToEveryCornerOnEveryFace(builder, colorIndex);
            }
        }

        private void addPatternP2PUnitCenter(CubeBuilder builder, long flags) {
            var colors = colors(flags);
            var active = isActive(flags);
            builder.setEmissiveMaterial(active);
            for (var colorIndex = 0; colorIndex < 4; colorIndex++) {
                Pp2mpIndicatorColor.apply(builder, colors[colorIndex], active);
                // Places the four unit id cells as a 2 by 2 block. Index 0 lands at (7, 8), 1 at
                // (8, 8), 2 at (7, 7) and 3 at (8, 7), so the block spans 7 to 9 on both axes.
                var u = 7 + (colorIndex % 2);
                var v = 8f - (colorIndex / 2);
                addCellToEveryFace(builder, u, v);
            }
        }

        private void addColorToEveryCornerOnEveryFace(CubeBuilder builder, int colorIndex) {
            // Index 0 gives cellU 0 and cellV 1, so its cells land at (3,4), (3,12), (11,4) and
            // (11,12). Together with the other indices, this gives a 2 by 2 block of the four
            // colors in each corner, at 3 to 5 or 11 to 13.
            var cellU = colorIndex % 2;
            var cellV = 1f - (colorIndex / 2);
            for (var cornerU = 0; cornerU < 2; cornerU++) {
                for (var cornerV = 0; cornerV < 2; cornerV++) {
                    var u = (cornerU == 0 ? cellU + 3 : cellU + 11);
                    var v = (cornerV == 0 ? cellV + 3 : cellV + 11);
                    addCellToEveryFace(builder, u, v);
                }
            }
        }

        /**
         * Draws a one-pixel cell as six 0.01-thick slabs, one just outside each face of the 3 to
         * 13 box. The two coordinates are swapped between axes, so (u, v) maps onto x/y, z/y and
         * x/z faces in turn.
         */
        private void addCellToEveryFace(CubeBuilder builder, float u, float v) {
            var min = 3f;
            var max = 13f;
            var depth = .01f;
            // The faces at min sit from 2.99 to 3 and those at max from 13 to 13.01, just outside
            // the box on both sides.
            builder.addCube(u, v, min - depth, u + 1, v + 1, min);
            builder.addCube(u, v, max, u + 1, v + 1, max + depth);
            builder.addCube(min - depth, v, u, min, v + 1, u + 1);
            builder.addCube(max, v, u, max + depth, v + 1, u + 1);
            builder.addCube(u, min - depth, v, u + 1, min, v + 1);
            builder.addCube(u, max, v, u + 1, max + depth, v + 1);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return false;
        }

        @Override
        public boolean isGui3d() {
            return true;
        }

        @Override
        public boolean usesBlockLight() {
            return false;
        }

        @Override
        public boolean isCustomRenderer() {
            return true;
        }

        @Override
        @Deprecated
        public @NonNull TextureAtlasSprite getParticleIcon() {
            return texture;
        }

        @Override
        public @NonNull ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }

        // The low 16 bits hold the frequency encoded as colors.
        public AEColor[] colors(long flags) {
            return Platform.p2p().toColors((short) (flags & 0xFFFFL));
        }

        // Bit 16 marks the indicator as active (emissive).
        public boolean isActive(long flags) {
            return (flags & 0x10000L) != 0L;
        }

        /**
         * Cache key for IndicatorLightModel, holding the two flag values after nulls have become
         * 0.
         */
        private record IndicatorState(long frequency, long unitId) {
        }
    }
}
