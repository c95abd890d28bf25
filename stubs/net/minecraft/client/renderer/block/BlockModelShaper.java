// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelShaper: only the members this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    /** Needs the client's block-state model names, which the stand-in host does not load. */
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        throw new UnsupportedOperationException("No block-state models in the stand-in host");
    }
}
