// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents: a sprite's frame size and its image
// (all frames stacked).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class SpriteContents {
    private final int width;
    private final int height;
    private final NativeImage originalImage;

    public SpriteContents(int width, int height, NativeImage originalImage) {
        this.width = width;
        this.height = height;
        this.originalImage = originalImage;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NativeImage getOriginalImage() {
        return originalImage;
    }
}
