/*
 * The IO port block: a metal AE2 block with a block entity, whose blockstate has a POWERED flag
 * copied from the entity's isActive through the updateBlockStateFromBlockEntity hook. Neighbour
 * changes are passed to the entity so it can recheck whether it should tick. Using the block with
 * an empty hand opens the port menu on the server. Any facing is allowed through the full
 * orientation strategy.
 */
package org.evbevex.ioport;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.block.AEBaseBlock;
import appeng.block.AEBaseEntityBlock;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.NonNull;

public final class Ae2bcIoPortBlock extends AEBaseEntityBlock<Ae2bcIoPortBlockEntity> {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public Ae2bcIoPortBlock() {
        super(AEBaseBlock.metalProps());
        // POWERED starts false, so a newly placed block looks unpowered until the entity's state
        // says otherwise.
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }

    @Override
    public void neighborChanged(
            @NonNull BlockState state,
            @NonNull Level level,
            @NonNull BlockPos pos,
            @NonNull Block block,
            @NonNull BlockPos fromPos,
            boolean moving
    ) {
        // Any neighbour update, not only a redstone one, makes the entity re-evaluate its work; a
        // missing entity is ignored.
        var port = getBlockEntity(level, pos);
        if (port != null) {
            port.updateRedstoneState();
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // super runs first so the base class's own properties stay in the definition next to
        // POWERED.
        builder.add(POWERED);
    }

    @Override
    public @NonNull IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.full();
    }

    @Override
    protected BlockState updateBlockStateFromBlockEntity(BlockState state, Ae2bcIoPortBlockEntity port) {
        return state.setValue(POWERED, port.isActive());
    }

    @Override
    protected @NonNull InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit
    ) {
        var port = getBlockEntity(level, pos);
        if (port == null) {
            return InteractionResult.PASS;
        }
        // Only the server opens the menu; sidedSuccess still reports success on the client, so the
        // hand swings there too.
        if (!level.isClientSide()) {
            MenuOpener.open(Ae2bcIoPortMenu.TYPE, player, MenuLocators.forBlockEntity(port));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
