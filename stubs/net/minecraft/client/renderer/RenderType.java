// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: only the members this mod calls.
package net.minecraft.client.renderer;

public class RenderType {
}
