// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader: drawing does nothing.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(Object meshData) {
    }
}
