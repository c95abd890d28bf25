// Stand-in for Minecraft's net.minecraft.nbt.ListTag: only the members this mod calls.
package net.minecraft.nbt;

public class ListTag {
}
