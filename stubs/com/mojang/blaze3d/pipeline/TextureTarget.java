// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.TextureTarget: an off-screen target of a size; no GL.
package com.mojang.blaze3d.pipeline;

public class TextureTarget {
    public int width;
    public int height;

    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        resize(width, height, clearError);
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
    }

    public void clear(boolean clearError) {
    }

    public void bindWrite(boolean setViewport) {
    }

    /**
     * Always 0 here, as no texture is made; Minecraft returns the target's real GL color texture
     * id.
     */
    public int getColorTextureId() {
        return 0;
    }

    public void destroyBuffers() {
    }
}
