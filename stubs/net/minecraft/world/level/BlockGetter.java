// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: only the members this mod calls.
package net.minecraft.world.level;

public class BlockGetter {
}
