// Stand-in for Minecraft's net.minecraft.util.RandomSource: only the members this mod calls.
package net.minecraft.util;

public class RandomSource {
}
