// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
