// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter: only the members this mod calls.
package net.minecraft.world.level;

/** Tinting is a rendering concern; only the block lookups are used here. */
public interface BlockAndTintGetter extends BlockGetter {
}
