// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class LiquidBlock {
}
