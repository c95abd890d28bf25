// Stand-in for AE2's appeng.me.cells.BasicCellInventory: a basic cell's items, kept in its stack's custom data.
package appeng.me.cells;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Read from the stack when made. Changes are written back to the stack by persist(): right away without a
 * save provider, else when the provider's owner calls persist().
 */
public final class BasicCellInventory implements StorageCell {
    private static final String KEYS = "keys";
    private static final String AMOUNTS = "amts";

    private final BasicStorageCell cell;
    private final ItemStack stack;
    private final @Nullable ISaveProvider container;
    private final KeyCounter stored = new KeyCounter();
    private long total;

    BasicCellInventory(BasicStorageCell cell, ItemStack stack, @Nullable ISaveProvider container) {
        this.cell = cell;
        this.stack = stack;
        this.container = container;
        var data = stack.get(DataComponents.CUSTOM_DATA);
        var tag = data == null ? new CompoundTag() : data.copyTag();
        var keys = tag.getList(KEYS, Tag.TAG_COMPOUND);
        var amounts = tag.getLongArray(AMOUNTS);
        for (int i = 0; i < Math.min(keys.size(), amounts.length); i++) {
            var key = AEKey.fromTagGeneric(null, keys.getCompound(i));
            if (key != null && amounts[i] > 0) {
                stored.add(key, amounts[i]);
                total += amounts[i];
            }
        }
    }

    @Override
    public CellState getStatus() {
        // Never gives CellState.TYPES_FULL, and compares the unit total with getCapacity directly;
        // AE2 counts bytes, with a cost for each stored type.
        return total == 0 ? CellState.EMPTY : total >= cell.getCapacity() ? CellState.FULL : CellState.NOT_EMPTY;
    }

    /** Items only; a new type needs a free type slot. */
    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Only item keys are taken and no partition list or upgrade is checked; AE2 cells take
        // their own key type, so fluid cells exist, and they honour their partition list.
        if (!(what instanceof AEItemKey) || amount <= 0
                || stored.get(what) == 0 && stored.size() >= cell.getMaxTypes()) {
            return 0;
        }
        long accepted = Math.min(amount, cell.getCapacity() - total);
        if (accepted > 0 && mode == Actionable.MODULATE) {
            stored.add(what, accepted);
            total += accepted;
            saveChanges();
        }
        return Math.max(0, accepted);
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long taken = Math.clamp(stored.get(what), 0, Math.max(0, amount));
        if (taken > 0 && mode == Actionable.MODULATE) {
            stored.remove(what, taken);
            stored.removeZeros();
            total -= taken;
            saveChanges();
        }
        return taken;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        out.addAll(stored);
    }

    @Override
    public Component getDescription() {
        return stack.getHoverName();
    }

    private void saveChanges() {
        if (container != null) {
            container.saveChanges();
        } else {
            persist();
        }
    }

    /** An empty cell keeps no data, so it matches a new one. */
    @Override
    public void persist() {
        if (stored.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
            return;
        }
        var keys = new ListTag();
        var amounts = new long[stored.size()];
        int i = 0;
        for (var entry : stored) {
            keys.add(entry.getKey().toTagGeneric(null));
            amounts[i++] = entry.getLongValue();
        }
        var tag = new CompoundTag();
        tag.put(KEYS, keys);
        tag.putLongArray(AMOUNTS, amounts);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
