// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager: GL calls do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _enableScissorTest() {
    }
}
