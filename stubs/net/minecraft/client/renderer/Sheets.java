// Stand-in for Minecraft's net.minecraft.client.renderer.Sheets: only the render types named here.
package net.minecraft.client.renderer;

public final class Sheets {
    private Sheets() {
    }

    public static RenderType cutoutBlockSheet() {
        // Minecraft's version returns an entity cutout type for the block atlas.
        return RenderType.cutout();
    }
}
