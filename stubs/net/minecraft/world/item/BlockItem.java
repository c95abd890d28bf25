// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: only the members this mod calls.
package net.minecraft.world.item;

public class BlockItem {
}
