// Stand-in for Minecraft's net.minecraft.world.ItemInteractionResult: only the members this mod calls.
package net.minecraft.world;

public class ItemInteractionResult {
}
