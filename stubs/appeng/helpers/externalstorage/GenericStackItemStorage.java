// Stand-in for AE2's appeng.helpers.externalstorage.GenericStackItemStorage: a generic inventory's item slots as an IItemHandler.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class GenericStackItemStorage implements IItemHandler {
    private final GenericInternalInventory inv;

    public GenericStackItemStorage(GenericInternalInventory inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getKey(slot) instanceof AEItemKey item
                ? item.toStack((int) Math.min(inv.getAmount(slot), Integer.MAX_VALUE))
                : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return stack;
        }
        long inserted = inv.insert(slot, AEItemKey.of(stack), stack.getCount(), simulate ? Actionable.SIMULATE : Actionable.MODULATE);
        return inserted <= 0 ? stack : stack.copyWithCount(stack.getCount() - (int) inserted);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (!(inv.getKey(slot) instanceof AEItemKey item) || amount <= 0) {
            return ItemStack.EMPTY;
        }
        long extracted = inv.extract(slot, item, amount, simulate ? Actionable.SIMULATE : Actionable.MODULATE);
        return extracted <= 0 ? ItemStack.EMPTY : item.toStack((int) extracted);
    }
}
