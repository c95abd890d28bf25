// Stand-in for AE2's appeng.util.inv.AppEngInternalInventory: a plain slot inventory that tells its host of changes.
package appeng.util.inv;

import appeng.api.inventories.InternalInventory;
import appeng.util.inv.filter.IAEItemFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import org.jetbrains.annotations.Nullable;

public class AppEngInternalInventory implements InternalInventory {
    private final List<ItemStack> stacks;
    @Nullable
    private final InternalInventoryHost host;
    @Nullable
    private IAEItemFilter filter;
    private boolean enableClientEvents;

    public AppEngInternalInventory(int size) {
        this(null, size);
    }

    public AppEngInternalInventory(@Nullable InternalInventoryHost host, int size) {
        this.host = host;
        this.stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public void setFilter(@Nullable IAEItemFilter filter) {
        this.filter = filter;
    }

    public void setEnableClientEvents(boolean enableClientEvents) {
        this.enableClientEvents = enableClientEvents;
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return filter == null || filter.allowInsert(this, slot, stack);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return filter == null || filter.allowExtract(this, slot, amount)
                ? InternalInventory.super.extractItem(slot, amount, simulate)
                : ItemStack.EMPTY;
    }

    protected void onContentsChanged(int slot) {
        if (host != null && (enableClientEvents || !host.isClientSide())) {
            host.onChangeInventory(this, slot);
            host.saveChangedInventory(this);
        }
    }

    public ItemContainerContents toItemContainerContents() {
        return ItemContainerContents.fromItems(stacks);
    }

    /** Replaces the contents without notifying the host. */
    public void fromItemContainerContents(ItemContainerContents contents) {
        contents.copyInto(stacks);
    }

    public void writeToNBT(CompoundTag data, String name, HolderLookup.Provider registries) {
        ItemContainerContents.CODEC.encodeStart(NbtOps.INSTANCE, toItemContainerContents()).result()
                .ifPresent(tag -> data.put(name, tag));
    }

    public void readFromNBT(CompoundTag data, String name, HolderLookup.Provider registries) {
        if (data.contains(name)) {
            ItemContainerContents.CODEC.parse(NbtOps.INSTANCE, data.get(name)).result()
                    .ifPresent(this::fromItemContainerContents);
        }
    }
}
