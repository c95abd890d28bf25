// Stand-in for NeoForge's net.neoforged.neoforge.common.util.BlockSnapshot: the block state at a position when taken.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockSnapshot {
    private final BlockState state;

    private BlockSnapshot(BlockState state) {
        this.state = state;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, Level level, BlockPos pos) {
        return new BlockSnapshot(level.getBlockState(pos));
    }

    public BlockState getState() {
        return state;
    }
}
