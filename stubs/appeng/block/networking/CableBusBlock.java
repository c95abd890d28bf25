// Stand-in for AE2's appeng.block.networking.CableBusBlock: the block of the part host. Clicks and neighbour
// updates go to the parts; the part on the clicked face handles a click, else the centre cable.
package appeng.block.networking;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.CableBusBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class CableBusBlock extends AEBaseEntityBlock<CableBusBlockEntity> {
    public CableBusBlock() {
        super(BlockBehaviour.Properties.of().strength(0.2f).noOcclusion());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        var part = level.getBlockEntity(pos) instanceof CableBusBlockEntity host ? host.getPartAt(hit) : null;
        return part != null && part.onUseWithoutItem(player, hit.getLocation())
                ? InteractionResult.sidedSuccess(level.isClientSide())
                : InteractionResult.PASS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        var part = level.getBlockEntity(pos) instanceof CableBusBlockEntity host ? host.getPartAt(hit) : null;
        return part != null && part.onUseItemOn(stack, player, hand, hit.getLocation())
                ? ItemInteractionResult.sidedSuccess(level.isClientSide())
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            BlockPos neighborPos, boolean moving) {
        if (level.getBlockEntity(pos) instanceof CableBusBlockEntity host) {
            host.onNeighborChanged(neighborPos);
        }
    }

    /** The signal toward a neighbour comes from the part on the side facing it. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        var part = level.getBlockEntity(pos) instanceof CableBusBlockEntity host ? host.getPart(direction.getOpposite()) : null;
        return part == null ? 0 : part.isProvidingWeakPower();
    }
}
