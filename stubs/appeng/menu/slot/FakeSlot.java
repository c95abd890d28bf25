// Stand-in for AE2's appeng.menu.slot.FakeSlot: a marker slot; it shows a filter and never takes or gives real items.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FakeSlot extends AppEngSlot {
    public FakeSlot(InternalInventory inventory, int invSlot) {
        super(inventory, invSlot);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }

    public boolean canSetFilterTo(ItemStack stack) {
        return stack.isEmpty() || super.mayPlace(stack);
    }

    /** No network: the filter goes straight to the menu's server-side setFilter. */
    public void setFilterTo(ItemStack stack) {
        var menu = getMenu();
        if (menu != null) {
            menu.setFilter(index, stack);
        }
    }
}
