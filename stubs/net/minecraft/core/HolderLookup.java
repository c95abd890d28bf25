// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only the members this mod calls.
package net.minecraft.core;

public class HolderLookup {
}
