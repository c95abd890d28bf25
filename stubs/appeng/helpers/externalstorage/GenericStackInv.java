// Stand-in for AE2's appeng.helpers.externalstorage.GenericStackInv: slots of generic stacks with per-type capacity.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.util.ConfigMenuInventory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class GenericStackInv implements MEStorage, GenericInternalInventory {
    /** CONFIG_TYPES keeps only keys (amount 0); CONFIG_STACKS keeps keys with amounts; STORAGE holds real stock. */
    public enum Mode { CONFIG_TYPES, CONFIG_STACKS, STORAGE }

    protected final GenericStack[] stacks;
    protected final Mode mode;
    private final Set<AEKeyType> supportedTypes;
    private final Map<AEKeyType, Long> capacities = new HashMap<>();
    @Nullable
    private final Runnable listener;
    protected boolean allowOverstacking;
    @Nullable
    protected BiPredicate<Integer, AEKey> slotFilter;
    private boolean batching;
    private boolean changedInBatch;

    public GenericStackInv(Set<AEKeyType> supportedTypes, @Nullable Runnable listener, Mode mode, int size) {
        this.supportedTypes = Set.copyOf(supportedTypes);
        this.listener = listener;
        this.mode = mode;
        this.stacks = new GenericStack[size];
    }

    @Override
    public int size() {
        return stacks.length;
    }

    public boolean isEmpty() {
        for (var stack : stacks) {
            if (stack != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public @Nullable GenericStack getStack(int slot) {
        return stacks[slot];
    }

    @Override
    public @Nullable AEKey getKey(int slot) {
        return stacks[slot] == null ? null : stacks[slot].what();
    }

    @Override
    public long getAmount(int slot) {
        return stacks[slot] == null ? 0 : stacks[slot].amount();
    }

    @Override
    public void setStack(int slot, @Nullable GenericStack stack) {
        if (stack != null && mode == Mode.CONFIG_TYPES) {
            stack = new GenericStack(stack.what(), 0);
        } else if (stack != null && mode == Mode.STORAGE && stack.amount() <= 0) {
            stack = null;
        }
        if (!Objects.equals(stacks[slot], stack)) {
            stacks[slot] = stack;
            onChange();
        }
    }

    public void clear() {
        for (int slot = 0; slot < stacks.length; slot++) {
            setStack(slot, null);
        }
    }

    @Override
    public boolean isSupportedType(AEKeyType type) {
        return supportedTypes.contains(type);
    }

    @Override
    public boolean isAllowedIn(int slot, AEKey what) {
        return what != null && isSupportedType(what.getType()) && (slotFilter == null || slotFilter.test(slot, what));
    }

    /** Unless set, 64 units (items, or buckets of fluid) per slot. */
    @Override
    public long getCapacity(AEKeyType type) {
        return capacities.getOrDefault(type, 64L * type.getAmountPerUnit());
    }

    public void setCapacity(AEKeyType type, long capacity) {
        capacities.put(type, capacity);
    }

    @Override
    public long getMaxAmount(AEKey key) {
        long capacity = getCapacity(key.getType());
        return key instanceof AEItemKey item && !allowOverstacking ? Math.min(item.getMaxStackSize(), capacity) : capacity;
    }

    @Override
    public boolean canInsert() {
        return true;
    }

    @Override
    public boolean canExtract() {
        return true;
    }

    @Override
    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        var current = stacks[slot];
        if (amount <= 0 || !isAllowedIn(slot, what) || current != null && !current.what().equals(what)) {
            return 0;
        }
        long stored = current == null ? 0 : current.amount();
        long inserted = Math.min(amount, getMaxAmount(what) - stored);
        if (inserted <= 0) {
            return 0;
        }
        if (mode == Actionable.MODULATE) {
            setStack(slot, new GenericStack(what, stored + inserted));
        }
        return inserted;
    }

    @Override
    public long extract(int slot, AEKey what, long amount, Actionable mode) {
        var current = stacks[slot];
        if (amount <= 0 || current == null || !current.what().equals(what)) {
            return 0;
        }
        long extracted = Math.min(amount, current.amount());
        if (mode == Actionable.MODULATE) {
            setStack(slot, extracted == current.amount() ? null : new GenericStack(what, current.amount() - extracted));
        }
        return extracted;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long inserted = 0;
        for (int slot = 0; slot < stacks.length && inserted < amount; slot++) {
            inserted += insert(slot, what, amount - inserted, mode);
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = 0;
        for (int slot = 0; slot < stacks.length && extracted < amount; slot++) {
            extracted += extract(slot, what, amount - extracted, mode);
        }
        return extracted;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (var stack : stacks) {
            if (stack != null) {
                out.add(stack.what(), stack.amount());
            }
        }
    }

    @Override
    public Component getDescription() {
        return Component.empty();
    }

    @Override
    public void beginBatch() {
        batching = true;
    }

    @Override
    public void endBatch() {
        batching = false;
        if (changedInBatch) {
            changedInBatch = false;
            onChange();
        }
    }

    @Override
    public void endBatchSuppressed() {
        batching = false;
        changedInBatch = false;
    }

    @Override
    public void onChange() {
        if (batching) {
            changedInBatch = true;
        } else if (listener != null) {
            listener.run();
        }
    }

    /** One entry per slot, null for empty slots. */
    public List<GenericStack> toList() {
        return Arrays.asList(stacks.clone());
    }

    public void readFromList(List<GenericStack> list) {
        beginBatch();
        for (int slot = 0; slot < stacks.length; slot++) {
            setStack(slot, slot < list.size() ? list.get(slot) : null);
        }
        endBatch();
    }

    public ConfigMenuInventory createMenuWrapper() {
        return new ConfigMenuInventory(this);
    }

    /** One compound per slot; empty slots are empty compounds. */
    public ListTag writeToTag(HolderLookup.Provider registries) {
        var list = new ListTag();
        for (var stack : stacks) {
            list.add(GenericStack.writeTag(registries, stack));
        }
        return list;
    }

    /** Replaces the contents without notifying the listener. */
    public void readFromTag(ListTag list, HolderLookup.Provider registries) {
        for (int slot = 0; slot < stacks.length; slot++) {
            stacks[slot] = slot < list.size() ? GenericStack.readTag(registries, list.getCompound(slot)) : null;
        }
    }

    public void writeToChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        if (isEmpty()) {
            tag.remove(name);
        } else {
            tag.put(name, writeToTag(registries));
        }
    }

    public void readFromChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        readFromTag(tag.contains(name, Tag.TAG_LIST) ? tag.getList(name, Tag.TAG_COMPOUND) : new ListTag(), registries);
    }
}
