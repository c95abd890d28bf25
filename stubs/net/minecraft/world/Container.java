// Stand-in for Minecraft's net.minecraft.world.Container: the slot storage behind a menu Slot.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    ItemStack removeItem(int slot, int amount);

    default int getMaxStackSize() {
        return 99;
    }

    /**
     * Abstract in Minecraft's Container; an empty default here.
     */
    default void setChanged() {
    }
}
