// Stand-in for Minecraft's net.minecraft.util.FastColor: only the members this mod calls.
package net.minecraft.util;

public class FastColor {
}
