// Stand-in for AE2's appeng.parts.automation.FluidPickupStrategy: picks up a fluid source block in front.
package appeng.parts.automation;

import appeng.api.behaviors.PickupSink;
import appeng.api.behaviors.PickupStrategy;
import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.stacks.AEFluidKey;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

public class FluidPickupStrategy implements PickupStrategy {
    private final ServerLevel level;
    private final BlockPos pos;

    public FluidPickupStrategy(ServerLevel level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean canPickUpEntity(Entity entity) {
        return false;
    }

    @Override
    public boolean pickUpEntity(IEnergySource energySource, PickupSink sink, Entity entity) {
        return false;
    }

    /** A source block becomes a bucket's worth of its fluid, only when the sink takes all of it. */
    @Override
    public Result tryPickup(IEnergySource energySource, PickupSink sink) {
        var state = level.getBlockState(pos);
        // Only LiquidBlock sources are taken and no energy is drawn in this stub; AE2's strategy
        // also drains other blocks that allow bucket pickup, such as waterlogged ones.
        if (!(state.getBlock() instanceof LiquidBlock) || state.getFluidState().isEmpty()) {
            return Result.CANT_PICKUP;
        }
        var what = AEFluidKey.of(state.getFluidState().getType());
        if (sink.insert(what, AEFluidKey.AMOUNT_BUCKET, Actionable.SIMULATE) < AEFluidKey.AMOUNT_BUCKET) {
            return Result.CANT_STORE;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        sink.insert(what, AEFluidKey.AMOUNT_BUCKET, Actionable.MODULATE);
        return Result.PICKED_UP;
    }
}
