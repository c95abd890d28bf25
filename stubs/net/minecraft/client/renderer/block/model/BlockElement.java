// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockElement: only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.core.Direction;

public class BlockElement {
    public final Map<Direction, BlockElementFace> faces;

    public BlockElement(Map<Direction, BlockElementFace> faces) {
        this.faces = faces;
    }
}
