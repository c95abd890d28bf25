/*
 * Draws a bordered square behind each active slot in a list, placed relative to the screen origin.
 */
package org.evbevex.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.Slot;

/**
 * Draws the 18x18 frame behind each active slot of a group. Slot positions are relative to the
 * screen origin given by the offsets.
 */
public final class SlotGroupRenderer {
    private static final int FRAME_COLOR = 0xFF373737;
    private static final int FILL_COLOR = 0xFF8B8B8B;

    private SlotGroupRenderer() {
    }

    public static void draw(GuiGraphics guiGraphics, int offsetX, int offsetY, List<Slot> slots) {
        for (Slot slot : slots) {
            if (!slot.isActive()) {
                continue;
            }
            // Slot coordinates mark the 16 px item corner; stepping back 1 px centres the 18 px
            // frame, so slot x 8 at origin 100 gives a frame from 107 to 125.
            int x = offsetX + slot.x - 1;
            int y = offsetY + slot.y - 1;
            guiGraphics.fill(x, y, x + 18, y + 18, FRAME_COLOR);
            // Inset by 1 px on each side, leaving a one-pixel border around a 16 px fill.
            guiGraphics.fill(x + 1, y + 1, x + 17, y + 17, FILL_COLOR);
        }
    }
}
