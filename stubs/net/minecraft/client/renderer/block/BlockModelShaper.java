// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelShaper: only the members this mod calls.
package net.minecraft.client.renderer.block;

public class BlockModelShaper {
}
