// Stand-in for AE2's appeng.core.definitions.AEBlockEntities: the block entity types of the part host and the pattern provider.
package appeng.core.definitions;

import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AEBlockEntities {
    /**
     * Built here and never registered, unlike AE2, which registers its block entity types with the
     * game's registry.
     */
    public static final BlockEntityType<CableBusBlockEntity> CABLE_BUS = BlockEntityType.Builder
            .of(CableBusBlockEntity::new, AEBlocks.CABLE_BUS.block()).build(null);
    public static final BlockEntityType<PatternProviderBlockEntity> PATTERN_PROVIDER = BlockEntityType.Builder
            .of(PatternProviderBlockEntity::new, AEBlocks.PATTERN_PROVIDER.block()).build(null);

    static {
        AEBlocks.CABLE_BUS.block().setBlockEntity(CableBusBlockEntity.class, CABLE_BUS, null, null);
        AEBlocks.PATTERN_PROVIDER.block().setBlockEntity(PatternProviderBlockEntity.class, PATTERN_PROVIDER, null, null);
    }

    private AEBlockEntities() {
    }
}
