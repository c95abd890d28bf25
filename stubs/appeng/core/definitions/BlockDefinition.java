// Stand-in for AE2's appeng.core.definitions.BlockDefinition: only the members this mod calls.
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class BlockDefinition<T extends Block> {
    private final ResourceLocation id;
    private final T block;

    public BlockDefinition(ResourceLocation id, T block) {
        this.id = id;
        this.block = block;
    }

    public ResourceLocation id() {
        return id;
    }

    public T block() {
        return block;
    }

    public ItemStack stack() {
        return new ItemStack(block);
    }
}
