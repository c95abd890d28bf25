// Stand-in for Minecraft's net.minecraft.world.level.ItemLike: only the members this mod calls.
package net.minecraft.world.level;

public class ItemLike {
}
