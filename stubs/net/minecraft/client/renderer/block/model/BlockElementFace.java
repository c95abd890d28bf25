// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockElementFace: only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public record BlockElementFace(@Nullable Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
}
