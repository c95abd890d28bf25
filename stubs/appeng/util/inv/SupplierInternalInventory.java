// Stand-in for AE2's appeng.util.inv.SupplierInternalInventory: delegates to whatever inventory the supplier gives now.
package appeng.util.inv;

import appeng.api.inventories.InternalInventory;
import java.util.function.Supplier;
import net.minecraft.world.item.ItemStack;

public class SupplierInternalInventory<T extends InternalInventory> implements InternalInventory {
    private final Supplier<T> supplier;

    public SupplierInternalInventory(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public T getDelegate() {
        return supplier.get();
    }

    @Override
    public int size() {
        return getDelegate().size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return getDelegate().getStackInSlot(slot);
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        getDelegate().setItemDirect(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return getDelegate().getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return getDelegate().isItemValid(slot, stack);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return getDelegate().insertItem(slot, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return getDelegate().extractItem(slot, amount, simulate);
    }
}
