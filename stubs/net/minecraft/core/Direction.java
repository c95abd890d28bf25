// Stand-in for Minecraft's net.minecraft.core.Direction: only the members this mod calls.
package net.minecraft.core;

public class Direction {
}
