// Stand-in for Minecraft's net.minecraft.core.Direction: only the members this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum Direction {
    DOWN("down", 0, -1, 0), UP("up", 0, 1, 0), NORTH("north", 0, 0, -1), SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0), EAST("east", 1, 0, 0);

    /** Saved by name, like the real codec. */
    public static final Codec<Direction> CODEC = Codec.STRING
            .validate(n -> byName(n) != null ? DataResult.success(n) : DataResult.error(() -> "Unknown direction: " + n))
            .xmap(Direction::byName, Direction::getName);

    private final String name;
    private final int stepX, stepY, stepZ;

    Direction(String name, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    private static Direction byName(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name;
    }

    /** Opposites sit next to each other in the declaration order. */
    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** A quarter turn to the right seen from above; only for horizontal directions. */
    public Direction getClockWise() {
        if (stepY != 0) {
            throw new IllegalStateException("Unable to get clockwise direction of " + this);
        }
        for (Direction d : values()) if (d.stepY == 0 && d.stepX == -stepZ && d.stepZ == stepX) return d;
        throw new IllegalStateException();
    }

    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    @Override
    public String toString() {
        return name;
    }
}
