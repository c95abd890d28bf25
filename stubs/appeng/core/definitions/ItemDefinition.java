// Stand-in for AE2's appeng.core.definitions.ItemDefinition: only the members this mod calls.
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemDefinition<T extends Item> implements ItemLike {
    private final ResourceLocation id;
    private final T item;

    public ItemDefinition(ResourceLocation id, T item) {
        this.id = id;
        this.item = item;
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public T asItem() {
        return item;
    }

    public boolean is(ItemStack stack) {
        return stack.getItem() == item;
    }

    public ItemStack stack() {
        return new ItemStack(item);
    }
}
