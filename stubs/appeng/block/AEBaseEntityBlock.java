// Stand-in for AE2's appeng.block.AEBaseEntityBlock: only the members this mod calls and overrides.
package appeng.block;

import appeng.blockentity.AEBaseBlockEntity;
import appeng.util.Platform;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class AEBaseEntityBlock<T extends AEBaseBlockEntity> extends AEBaseBlock implements EntityBlock {
    @Nullable
    private Class<T> blockEntityClass;
    @Nullable
    private BlockEntityType<T> blockEntityType;

    protected AEBaseEntityBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    /** The stand-in level does not tick block entities, so the tickers are not kept. */
    public void setBlockEntity(Class<T> blockEntityClass, BlockEntityType<T> blockEntityType,
            @Nullable Object clientTicker, @Nullable Object serverTicker) {
        this.blockEntityClass = blockEntityClass;
        this.blockEntityType = blockEntityType;
    }

    public @Nullable T getBlockEntity(BlockGetter level, BlockPos pos) {
        var be = level.getBlockEntity(pos);
        return blockEntityClass != null && blockEntityClass.isInstance(be) ? blockEntityClass.cast(be) : null;
    }

    @Override
    public @Nullable T newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType == null ? null : blockEntityType.create(pos, state);
    }

    /** The state the block should have for its block entity's current data (e.g. a powered flag). */
    protected BlockState updateBlockStateFromBlockEntity(BlockState currentState, T be) {
        return currentState;
    }

    /** Runs updateBlockStateFromBlockEntity for a block entity of this block; used by AEBaseBlockEntity.markForUpdate. */
    @SuppressWarnings("unchecked")
    public BlockState getBlockEntityBlockState(BlockState currentState, BlockEntity be) {
        return blockEntityClass != null && blockEntityClass.isInstance(be)
                ? updateBlockStateFromBlockEntity(currentState, (T) be)
                : currentState;
    }

    /** When the block goes, its entity's additional drops (inventory, upgrades) are spawned; loot is not modelled. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        var be = newState.is(this) ? null : getBlockEntity(level, pos);
        if (be != null && !level.isClientSide()) {
            var drops = new ArrayList<ItemStack>();
            be.addAdditionalDrops(level, pos, drops);
            Platform.spawnDrops(level, pos, drops);
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
