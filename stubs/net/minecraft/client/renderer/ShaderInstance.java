// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: only named here.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
