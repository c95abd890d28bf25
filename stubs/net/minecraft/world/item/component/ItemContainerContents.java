// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents: only the members this mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** The stacks of a container item, slot by slot; empty slots are kept as empty stacks. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /**
     * Saves a plain list, empty slots included, unlike Minecraft's codec, which saves slot and
     * item pairs and leaves empty slots out.
     */
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.OPTIONAL_CODEC.listOf(0, 256).xmap(ItemContainerContents::fromItems, c -> c.items);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /**
     * Keeps trailing empty stacks, unlike Minecraft, which drops them and gives EMPTY when every
     * stack is empty.
     */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        var copies = new ArrayList<ItemStack>();
        items.forEach(stack -> copies.add(stack.copy()));
        return new ItemContainerContents(List.copyOf(copies));
    }

    /** Copies into the given slots; slots past the stored ones are emptied. */
    public void copyInto(List<ItemStack> slots) {
        for (int i = 0; i < slots.size(); i++) {
            slots.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public ItemStack copyOne() {
        return items.isEmpty() ? ItemStack.EMPTY : items.getFirst().copy();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = items.size();
        for (var stack : items) hash = hash * 31 + stack.getItem().hashCode() * 7 + stack.getCount();
        return hash;
    }
}
