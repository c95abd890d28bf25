// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad: only the members this mod calls.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
