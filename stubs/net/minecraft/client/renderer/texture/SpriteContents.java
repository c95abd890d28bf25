// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class SpriteContents {
}
