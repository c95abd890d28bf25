// Stand-in for AE2's appeng.client.gui.me.common.StackSizeRenderer: drawing does nothing.
package appeng.client.gui.me.common;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class StackSizeRenderer {
    private StackSizeRenderer() {
    }

    /**
     * AE2 draws the amount text here, smaller unless largeFonts is set.
     */
    public static void renderSizeLabel(GuiGraphics guiGraphics, Font font, float x, float y, String text,
            boolean largeFonts) {
    }
}
