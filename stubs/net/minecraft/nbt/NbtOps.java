// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: only the members this mod calls.
package net.minecraft.nbt;

public class NbtOps {
}
