// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredBlock: a DeferredHolder for blocks.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }
}
