// Stand-in for AE2's appeng.client.gui.style.Blitter: a source rectangle of a texture and a destination; blitting draws nothing.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class Blitter {
    private final ResourceLocation texture;
    private int srcX;
    private int srcY;
    private int srcWidth;
    private int srcHeight;
    private int destX;
    private int destY;
    private int destWidth = -1;
    private int destHeight = -1;
    private float opacity = 1F;

    private Blitter(ResourceLocation texture) {
        this.texture = texture;
    }

    /** A texture path under AE2's textures/ folder. */
    public static Blitter texture(String file) {
        return new Blitter(ResourceLocation.fromNamespaceAndPath("ae2", "textures/" + file));
    }

    public static Blitter texture(ResourceLocation texture) {
        return new Blitter(texture);
    }

    private Blitter copy() {
        var copy = new Blitter(texture).src(srcX, srcY, srcWidth, srcHeight);
        copy.opacity = opacity;
        return copy;
    }

    public Blitter src(int x, int y, int width, int height) {
        this.srcX = x;
        this.srcY = y;
        this.srcWidth = width;
        this.srcHeight = height;
        return this;
    }

    public Blitter dest(int x, int y) {
        return dest(x, y, -1, -1);
    }

    public Blitter dest(int x, int y, int width, int height) {
        var result = copy();
        result.destX = x;
        result.destY = y;
        result.destWidth = width;
        result.destHeight = height;
        return result;
    }

    public Blitter opacity(float opacity) {
        var result = copy();
        result.opacity = opacity;
        return result;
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
