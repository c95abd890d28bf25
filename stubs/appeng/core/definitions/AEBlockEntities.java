// Stand-in for AE2's appeng.core.definitions.AEBlockEntities: the block entity type of the part host.
package appeng.core.definitions;

import appeng.blockentity.networking.CableBusBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AEBlockEntities {
    public static final BlockEntityType<CableBusBlockEntity> CABLE_BUS = BlockEntityType.Builder
            .of(CableBusBlockEntity::new, AEBlocks.CABLE_BUS.block()).build(null);

    static {
        AEBlocks.CABLE_BUS.block().setBlockEntity(CableBusBlockEntity.class, CABLE_BUS, null, null);
    }

    private AEBlockEntities() {
    }
}
