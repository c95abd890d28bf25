// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: only the members this mod calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
