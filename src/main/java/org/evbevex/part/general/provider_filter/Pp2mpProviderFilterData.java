/*
 * Holds a provider filter's state: a config inventory of marker keys, an upgrade inventory whose
 * inverter card switches the filter to blacklist, per-slot limits, and an optional copied
 * whitelist flag that overrides the card. A cached snapshot record is rebuilt lazily, and
 * onChanged compares it with the previous one so the change callback runs only on real
 * differences. The loading flag suppresses those callbacks while markers or limits are rewritten
 * in bulk by copyFrom, setMarker or readFromNBT. allows and amountToProvider use this state to
 * decide whether and how much of a key may go to a provider.
 */
package org.evbevex.part.general.provider_filter;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.definitions.AEItems;
import appeng.util.ConfigInventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

public final class Pp2mpProviderFilterData {
    public static final int SLOT_COUNT = 18;

    private final ConfigInventory markers;
    private final IUpgradeInventory upgrades;
    private final long[] limits = new long[SLOT_COUNT];
    private final Runnable changed;
    private boolean loading;
    @Nullable
    private Boolean copiedWhitelist;
    @Nullable
    private Pp2mpProviderFilterConfig snapshot;

    public Pp2mpProviderFilterData(ItemLike item, Runnable changed) {
        this.changed = changed;
        this.markers = ConfigInventory.configTypes(SLOT_COUNT)
                .supportedTypes(Set.copyOf(AEKeyTypes.getAll()))
                .changeListener(this::onChanged)
                .allowOverstacking(false)
                .build();
        this.upgrades = UpgradeInventories.forMachine(item, 1, this::onUpgradesChanged);
    }

    public Pp2mpProviderFilterData(ConfigInventory markers, IUpgradeInventory upgrades, Runnable changed) {
        this.markers = markers;
        this.upgrades = upgrades;
        this.changed = changed;
    }

    public void addDrops(List<ItemStack> drops) {
        for (ItemStack stack : upgrades) {
            if (!stack.isEmpty()) drops.add(stack.copy());
        }
    }

    public Pp2mpProviderFilterConfig snapshot() {
        // The cached record stays valid until a mutator clears it; onChanged, onUpgradesChanged,
        // readLimits and readFromNBT clear it, and copyFrom replaces it directly.
        if (snapshot == null) {
            List<Pp2mpProviderFilterConfig.Entry> entries = new ArrayList<>(SLOT_COUNT);
            for (int slot = 0; slot < SLOT_COUNT; slot++) {
                entries.add(new Pp2mpProviderFilterConfig.Entry(markers.getKey(slot), limits[slot]));
            }
            snapshot = new Pp2mpProviderFilterConfig(isWhitelist(), entries);
        }
        return snapshot;
    }

    public void onChanged() {
        if (loading) return;
        Pp2mpProviderFilterConfig previous = snapshot;
        snapshot = null;
        // A null previous snapshot never equals the rebuilt one, so the first change after a reset
        // always fires; a listener event that leaves keys, limits and mode equal fires nothing.
        if (!snapshot().equals(previous)) changed.run();
    }

    public void onUpgradesChanged() {
        if (loading) return;
        // Dropping the copied flag hands the mode back to the inverter card; the callback runs
        // without comparing snapshots.
        copiedWhitelist = null;
        snapshot = null;
        changed.run();
    }

    public void copyFrom(Pp2mpProviderFilterData source) {
        Pp2mpProviderFilterConfig incoming = source.snapshot();
        // When the configs already match, the source's record is adopted and no slot is rewritten
        // or callback run.
        if (snapshot().equals(incoming)) {
            snapshot = incoming;
            return;
        }
        loading = true;
        try {
            for (int slot = 0; slot < markers.size(); slot++) {
                Pp2mpProviderFilterConfig.Entry entry = incoming.entries().get(slot);
                AEKey key = entry.key();
                if (!Objects.equals(markers.getKey(slot), key)) {
                    // Markers are stored as zero-amount stacks, and only slots whose key differs
                    // are rewritten.
                    markers.setStack(slot, key == null ? null : new GenericStack(key, 0));
                }
                limits[slot] = entry.amount();
            }
            copiedWhitelist = incoming.whitelist();
        } finally {
            loading = false;
        }
        // Inventory callbacks were suppressed by loading, so the snapshot is set here and the
        // change is announced once.
        snapshot = incoming;
        changed.run();
    }

    public ConfigInventory markers() {
        return markers;
    }

    public IUpgradeInventory upgrades() {
        return upgrades;
    }

    public boolean allows(AEKey key) {
        boolean marked = slotOf(key) >= 0;
        // With no markers every key is allowed in either mode; otherwise a whitelist allows only
        // marked keys and a blacklist only unmarked ones, e.g. an unmarked key is refused in
        // whitelist mode and allowed in blacklist mode.
        if (markers.isEmpty()) return true;
        return isWhitelist() == marked;
    }

    /**
     * 在白名单模式下，返回目标存量（常态数值）。
     * 黑名单模式下没有目标存量的概念，返回 0。
     */
    public long targetAmount(AEKey key) {
        if (!isWhitelist()) return 0;
        int slot = slotOf(key);
        return slot < 0 ? 0 : limits[slot];
    }

    public long limit(int slot) {
        return slot >= 0 && slot < limits.length ? limits[slot] : 0;
    }

    public boolean isWhitelist() {
        // With no copied flag, an installed inverter card means blacklist and no card means
        // whitelist.
        return copiedWhitelist != null ? copiedWhitelist : !upgrades.isInstalled(AEItems.INVERTER_CARD);
    }

    public void setMarker(int slot, @Nullable GenericStack marker) {
        if (slot < 0 || slot >= markers.size()) return;
        AEKey previous = markers.getKey(slot);
        // Setting the key a slot already holds returns early and keeps its limit.
        if (Objects.equals(previous, marker == null ? null : marker.what())) return;
        loading = true;
        try {
            markers.setStack(slot, marker);
            // If the inventory ends up with the same key, the method returns here; finally still
            // clears loading and the limit is kept. A new key resets the slot's limit to 0 before
            // onChanged.
            if (Objects.equals(previous, markers.getKey(slot))) return;
            limits[slot] = 0;
        } finally {
            loading = false;
        }
        onChanged();
    }

    public void setLimit(int slot, long amount) {
        if (slot < 0 || slot >= limits.length) return;
        // Negative amounts are stored as 0.
        long normalized = Math.max(0, amount);
        if (limits[slot] != normalized) {
            limits[slot] = normalized;
            onChanged();
        }
    }

    public long amountToProvider(AEKey key, long currentAmount, long available) {
        if (!allows(key)) return 0;
        long target = targetAmount(key);
        // Example in whitelist mode: target 64, current 40, available 100 gives clamp(24, 0, 100)
        // = 24; with current 70 it gives 0. A target of 0 (blacklist, unmarked key or zero limit)
        // passes all of available.
        return target == 0 ? available : Math.clamp(target - currentAmount, 0L, available);
    }

    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        markers.writeToChildTag(tag, "ProviderMarkers", registries);
        upgrades.writeToNBT(tag, "ProviderUpgrades", registries);
        // Full NBT stores limits as a list of compounds under "Value", while writeLimits stores a
        // long array; readLimits accepts both forms.
        ListTag limitsTag = new ListTag();
        for (long limit : limits) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Value", limit);
            limitsTag.add(entry);
        }
        tag.put("ProviderLimits", limitsTag);
        writeCopiedWhitelist(tag);
    }

    private void writeCopiedWhitelist(CompoundTag tag) {
        if (copiedWhitelist != null) tag.putBoolean("ProviderCopiedWhitelist", copiedWhitelist);
        else tag.remove("ProviderCopiedWhitelist");
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        loading = true;
        try {
            markers.readFromChildTag(tag, "ProviderMarkers", registries);
            upgrades.readFromNBT(tag, "ProviderUpgrades", registries);
            readLimits(tag);
        } finally {
            loading = false;
            // Clearing the snapshot in finally makes the next snapshot() rebuild from loaded data;
            // no change callback runs for a load.
            snapshot = null;
        }
    }

    public void writeLimits(CompoundTag tag) {
        tag.putLongArray("ProviderLimits", limits.clone());
        writeCopiedWhitelist(tag);
    }

    public void readLimits(CompoundTag tag) {
        // Slots missing from the tag stay 0, extra stored values are ignored, and negatives become
        // 0.
        Arrays.fill(limits, 0);
        if (tag.contains("ProviderLimits", Tag.TAG_LONG_ARRAY)) {
            long[] values = tag.getLongArray("ProviderLimits");
            for (int slot = 0; slot < Math.min(limits.length, values.length); slot++) limits[slot] = Math.max(0, values[slot]);
        } else {
            ListTag limitsTag = tag.getList("ProviderLimits", Tag.TAG_COMPOUND);
            for (int slot = 0; slot < Math.min(limits.length, limitsTag.size()); slot++) {
                limits[slot] = Math.max(0, limitsTag.getCompound(slot).getLong("Value"));
            }
        }
        // Without a stored byte the flag becomes null, so the inverter card decides the mode
        // again.
        copiedWhitelist = tag.contains("ProviderCopiedWhitelist", Tag.TAG_BYTE) ? tag.getBoolean("ProviderCopiedWhitelist") : null;
        snapshot = null;
    }

    private int slotOf(AEKey key) {
        for (int slot = 0; slot < markers.size(); slot++) {
            // Returns the first slot whose key matches, or -1 when no slot matches.
            if (key.equals(markers.getKey(slot))) return slot;
        }
        return -1;
    }
}
