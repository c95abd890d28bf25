// Stand-in for AE2's appeng.api.inventories.ItemTransfer: only the members this mod calls.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;

public interface ItemTransfer {
    /** Inserts as much as fits; returns the rest. */
    ItemStack addItems(ItemStack stack);
}
