/*
 * Derives a player's left, right and back from the one facing it stores, using Minecraft's
 * horizontal rotations.
 */
package org.evbevex.client.screen.component;

import net.minecraft.core.Direction;

/**
 * World directions as seen by a player facing `front`: left and right are a quarter turn either
 * way, and back is behind the player.
 */
public record DirectionLayout(Direction front) {
    public static DirectionLayout fromPlayerFacing(Direction facing) {
        return new DirectionLayout(facing);
    }

    /**
     * Facing NORTH gives WEST here, EAST for right and SOUTH for back; left and right reject a
     * vertical front.
     */
    public Direction left() {
        return front.getCounterClockWise();
    }

    public Direction right() {
        return front.getClockWise();
    }

    public Direction back() {
        return front.getOpposite();
    }
}
