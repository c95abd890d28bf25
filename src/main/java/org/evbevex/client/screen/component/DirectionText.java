/*
 * Builds a translated label that pairs a direction's name with its place relative to a
 * DirectionLayout, or an automatic label for null.
 */
package org.evbevex.client.screen.component;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Names a world direction together with where it lies for the player, e.g. "North (front)".
 */
public final class DirectionText {
    private DirectionText() {
    }

    public static Component name(@Nullable Direction direction, DirectionLayout layout) {
        if (direction == null) {
            return Component.translatable("gui.ae2_batchcraft.direction.auto");
        }
        // Vertical directions are named up or down before the layout is consulted. A horizontal
        // direction that is not front, left or right falls to opposite, so facing NORTH, WEST
        // reads as left and SOUTH as opposite.
        String relative = direction == Direction.UP ? "up"
                : direction == Direction.DOWN ? "down"
                : direction == layout.front() ? "front"
                : direction == layout.left() ? "left"
                : direction == layout.right() ? "right" : "opposite";
        return Component.translatable("gui.ae2_batchcraft.direction.relative",
                Component.translatable("gui.ae2_batchcraft.direction." + direction.getName()),
                Component.translatable("gui.ae2_batchcraft.direction.button." + relative));
    }
}
