// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: AIR, the state of empty positions, a plain chest and a redstone source.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Unlike the real class, these blocks are never put in the block registry.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());
    public static final Block CHEST = new ChestBlock(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_BLOCK = new PoweredBlock(BlockBehaviour.Properties.of());

    private Blocks() {
    }

    public static final LiquidBlock WATER = new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER,
            BlockBehaviour.Properties.of());
}
