// Stand-in for AE2's appeng.client.gui.style.BackgroundGenerator: drawing does nothing.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;

public final class BackgroundGenerator {
    private BackgroundGenerator() {
    }

    public static void draw(int width, int height, GuiGraphics guiGraphics, int x, int y) {
    }
}
