// Stand-in for AE2's appeng.menu.slot.OutputSlot: a take-only slot.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.item.ItemStack;

public class OutputSlot extends AppEngSlot {
    /** The icon only draws the slot background on the real client. */
    public OutputSlot(InternalInventory inventory, int invSlot, String icon) {
        super(inventory, invSlot);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
