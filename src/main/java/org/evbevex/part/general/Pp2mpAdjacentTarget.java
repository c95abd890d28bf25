/*
 * Tracks the neighbouring block position and face that a part works with, recomputing them from
 * suppliers on each resolve call. A Target object is reused while the level, position and side
 * stay the same. When any of them changes, it is replaced by one with a higher generation. Callers
 * can hold a Target and ask isCurrent whether it is still in force. Only server levels produce a
 * target.
 */
package org.evbevex.part.general;

import appeng.parts.AEBasePart;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpAdjacentTarget {
    private final Supplier<@Nullable Level> levelSupplier;
    private final Supplier<@Nullable BlockPos> posSupplier;
    private final Supplier<@Nullable Direction> sideSupplier;
    private @Nullable Target target;
    /**
     * Increases with each new Target and with each clear that drops one, so the first Target gets
     * generation 1 and no two Targets from one instance share a number.
     */
    private long generation;

    public Pp2mpAdjacentTarget(Supplier<@Nullable Level> levelSupplier,
                               Supplier<@Nullable BlockPos> posSupplier,
                               Supplier<@Nullable Direction> sideSupplier) {
        this.levelSupplier = levelSupplier;
        this.posSupplier = posSupplier;
        this.sideSupplier = sideSupplier;
    }

    public static Pp2mpAdjacentTarget forPart(AEBasePart part) {
        return new Pp2mpAdjacentTarget(
                part::getLevel,
                () -> adjacentPos(part),
                () -> {
                    var side = part.getSide();
                    // The neighbour is addressed by its face pointing back at the part; for
                    // example, a part on the NORTH side yields the neighbour's SOUTH face.
                    return side == null ? null : side.getOpposite();
                }
        );
    }

    public static Pp2mpAdjacentTarget forPart(AEBasePart part, Direction targetSide) {
        return new Pp2mpAdjacentTarget(
                part::getLevel,
                () -> adjacentPos(part),
                () -> targetSide
        );
    }

    private static @Nullable BlockPos adjacentPos(AEBasePart part) {
        Direction side = part.getSide();
        // The part's side gives the direction from the host block to the neighbour.
        return side == null ? null : part.getBlockEntity().getBlockPos().relative(side);
    }

    public @Nullable Target resolve() {
        Level currentLevel = levelSupplier.get();
        BlockPos currentPos = posSupplier.get();
        Direction currentSide = sideSupplier.get();
        // Client levels, or a part without a side, resolve to null and drop any previous target.
        if (!(currentLevel instanceof ServerLevel serverLevel) || currentPos == null || currentSide == null) {
            clear();
            return null;
        }

        Target previous = target;
        if (previous == null || previous.level != serverLevel || !previous.pos.equals(currentPos)
                || previous.side != currentSide) {
            // immutable() keeps a mutable position from later changing the stored target.
            target = new Target(serverLevel, currentPos.immutable(), currentSide, ++generation);
        }
        return target;
    }

    public void clear() {
        if (target != null) {
            ++generation;
        }
        target = null;
    }

    public boolean isCurrent(Target target) {
        // Compared by identity, so a Target made before a change or clear stays non-current even
        // if an equal one is built later.
        return this.target == target;
    }

    public static final class Target {
        private final ServerLevel level;
        private final BlockPos pos;
        private final Direction side;
        private final long generation;

        private Target(ServerLevel level, BlockPos pos, Direction side, long generation) {
            this.level = level;
            this.pos = pos;
            this.side = side;
            this.generation = generation;
        }

        public <T> T withLevel(Function<ServerLevel, T> operation) {
            return operation.apply(level);
        }

        public BlockPos pos() {
            return pos;
        }

        public Direction side() {
            return side;
        }

        public long generation() {
            return generation;
        }
    }
}
