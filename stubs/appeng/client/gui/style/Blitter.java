// Stand-in for AE2's appeng.client.gui.style.Blitter: a texture's source rectangle, of which only the size is read;
// blitting draws nothing, so destination and opacity change nothing.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class Blitter {
    private int srcWidth;
    private int srcHeight;

    /** A texture path under AE2's textures/ folder. */
    public static Blitter texture(String file) {
        return new Blitter();
    }

    public static Blitter texture(ResourceLocation texture) {
        return new Blitter();
    }

    public Blitter src(int x, int y, int width, int height) {
        this.srcWidth = width;
        this.srcHeight = height;
        return this;
    }

    public Blitter dest(int x, int y) {
        return this;
    }

    public Blitter dest(int x, int y, int width, int height) {
        return this;
    }

    public Blitter opacity(float opacity) {
        return this;
    }

    public Blitter zOffset(int zOffset) {
        return this;
    }

    public int getSrcWidth() {
        return srcWidth;
    }

    public int getSrcHeight() {
        return srcHeight;
    }

    public void blit(GuiGraphics guiGraphics) {
    }
}
