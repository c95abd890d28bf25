// Stand-in for AE2's appeng.util.ConfigMenuInventory: a GenericStackInv seen as item slots, for menu slots.
// Only item keys have an item form here; slots holding other keys show as empty, but a wrapped stack sets any key.
package appeng.util;

import appeng.api.ids.AEComponents;
import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;
import net.minecraft.world.item.ItemStack;

public class ConfigMenuInventory implements InternalInventory {
    private final GenericStackInv inv;

    public ConfigMenuInventory(GenericStackInv inv) {
        this.inv = inv;
    }

    public GenericStackInv getDelegate() {
        return inv;
    }

    @Override
    public int size() {
        return inv.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        var stack = inv.getStack(slot);
        if (stack == null || !(stack.what() instanceof AEItemKey item)) {
            return ItemStack.EMPTY;
        }
        return item.toStack((int) Math.clamp(stack.amount(), 1, Integer.MAX_VALUE));
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            inv.setStack(slot, null);
        } else {
            // Direct: no validity check (callers check first), so loading restores what was saved.
            inv.setStack(slot, convertToSuitableStack(stack));
        }
    }

    protected GenericStack convertToSuitableStack(ItemStack stack) {
        var wrapped = stack.get(AEComponents.WRAPPED_STACK);
        return wrapped != null ? wrapped : GenericStack.fromItemStack(stack);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return stack.isEmpty() || inv.isAllowedIn(slot, convertToSuitableStack(stack).what());
    }
}
