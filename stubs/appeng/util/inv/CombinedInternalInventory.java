// Stand-in for AE2's appeng.util.inv.CombinedInternalInventory: several inventories as one, slot after slot.
package appeng.util.inv;

import appeng.api.inventories.InternalInventory;
import net.minecraft.world.item.ItemStack;

public class CombinedInternalInventory implements InternalInventory {
    private final InternalInventory[] inventories;

    public CombinedInternalInventory(InternalInventory... inventories) {
        this.inventories = inventories;
    }

    private InternalInventory inv(int slot) {
        for (var inv : inventories) {
            if (slot < inv.size()) {
                return inv;
            }
            slot -= inv.size();
        }
        throw new IndexOutOfBoundsException(slot);
    }

    private int local(int slot) {
        for (var inv : inventories) {
            if (slot < inv.size()) {
                return slot;
            }
            slot -= inv.size();
        }
        throw new IndexOutOfBoundsException(slot);
    }

    @Override
    public int size() {
        int size = 0;
        for (var inv : inventories) {
            size += inv.size();
        }
        return size;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv(slot).getStackInSlot(local(slot));
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        inv(slot).setItemDirect(local(slot), stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv(slot).getSlotLimit(local(slot));
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv(slot).isItemValid(local(slot), stack);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return inv(slot).insertItem(local(slot), stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return inv(slot).extractItem(local(slot), amount, simulate);
    }
}
