// Stand-in for Minecraft's net.minecraft.world.InteractionResult: only the members this mod calls.
package net.minecraft.world;

public class InteractionResult {
}
