// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: only the members this mod calls; no rendering.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType SOLID = new RenderType();
    private static final RenderType CUTOUT = new RenderType();
    private static final RenderType LINES = new RenderType();

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType lines() {
        return LINES;
    }
}
