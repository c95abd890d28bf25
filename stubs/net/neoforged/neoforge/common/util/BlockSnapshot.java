// Stand-in for NeoForge's net.neoforged.neoforge.common.util.BlockSnapshot: the block state at a position when taken.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockSnapshot {
    private final BlockState state;
    private final Level level;
    private final BlockPos pos;

    private BlockSnapshot(BlockState state, Level level, BlockPos pos) {
        this.state = state;
        this.level = level;
        this.pos = pos;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, Level level, BlockPos pos) {
        // The dimension is dropped and no block entity data is kept, unlike NeoForge's snapshot.
        return new BlockSnapshot(level.getBlockState(pos), level, pos.immutable());
    }

    public BlockState getState() {
        return state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
