/*
 * Inserts resources into the adjacent block through a storage target that is not extractable-only,
 * either directly or through an insert plan that reserves room before a batch. Static helpers work
 * on a map of storages per key type looked up in advance, so a caller can resolve storages once
 * and reuse them across keys. Reservations go to the neighbour's raw item or fluid handler when
 * the storage is an external storage facade, and otherwise to the ME storage itself.
 */
package org.evbevex.part.general;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.MEStorage;
import appeng.me.storage.ExternalStorageFacade;

import java.util.IdentityHashMap;
import java.util.Map;

import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpSendTarget {
    private final Pp2mpStorageTarget storageTarget;
    private final Pp2mpAdjacentTarget adjacentTarget;

    public Pp2mpSendTarget(Pp2mpAdjacentTarget adjacentTarget, Runnable changed) {
        this.storageTarget = new Pp2mpStorageTarget(adjacentTarget, changed, changed, false);
        this.adjacentTarget = adjacentTarget;
    }

    /**
     * Returns 0 for a null key, a non-positive amount or a key type with no storage; the storage's
     * answer is clamped into 0..amount.
     */
    public static long insert(Map<AEKeyType, MEStorage> storages, AEKey key, long amount, Actionable mode, IActionSource source) {
        if (key == null || amount <= 0) {
            return 0;
        }

        var storage = storages.get(key.getType());
        return storage == null ? 0 : Math.clamp(storage.insert(key, amount, mode, source), 0, amount);
    }

    /**
     * Inserts each pending amount for real and shrinks or removes its entry; entries that accept
     * nothing stay as they are. Example: 64 pending with 40 accepted leaves 24, while 64 accepted
     * removes the entry.
     */
    public static boolean drainPending(Map<AEKey, Long> pending, Map<AEKeyType, MEStorage> storages, IActionSource source, Runnable markForSave) {
        var changed = false;
        try {
            var iterator = pending.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                var inserted = insert(storages, entry.getKey(), entry.getValue(), Actionable.MODULATE, source);
                if (inserted <= 0) {
                    continue;
                }

                changed = true;
                var remaining = entry.getValue() - inserted;
                if (remaining == 0) {
                    iterator.remove();
                } else {
                    entry.setValue(remaining);
                }
            }
        } finally {
            // Running in finally means entries already changed are still saved when a later insert
            // throws.
            if (changed) {
                markForSave.run();
            }
        }
        return changed;
    }

    public Map<AEKeyType, MEStorage> findStorages() {
        return this.storageTarget.findStorages();
    }

    /**
     * Each key type is looked up once; a type without storage is kept with a null value, so
     * containsKey also stops repeat lookups for it.
     */
    public Map<AEKeyType, MEStorage> findStorages(Iterable<AEKey> keys) {
        var result = new IdentityHashMap<AEKeyType, MEStorage>(2);
        for (var key : keys) {
            var type = key.getType();
            if (!result.containsKey(type)) {
                result.put(type, this.findStorage(type));
            }
        }
        return result;
    }

    public boolean hasStorage() {
        for (var type : AEKeyTypes.getAll()) {
            if (this.findStorage(type) != null) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public MEStorage findStorage(AEKeyType type) {
        return this.storageTarget.findStorage(type);
    }

    public long insert(AEKey key, long amount, Actionable mode, IActionSource source) {
        if (key == null || amount <= 0) {
            return 0;
        }

        var storage = this.findStorage(key.getType());
        return storage == null ? 0 : Math.clamp(storage.insert(key, amount, mode, source), 0, amount);
    }

    public boolean canInsertAll(Map<AEKey, Long> requestedInputs, IActionSource source, Pp2mpInsertPlan plan) {
        // With a single entry no cache map is built; with several, each type's storage is looked
        // up only once.
        var storages = requestedInputs.size() > 1 ? new IdentityHashMap<AEKeyType, MEStorage>(2) : null;
        for (var entry : requestedInputs.entrySet()) {
            var amount = entry.getValue();
            // A non-positive requested amount fails the whole check at once.
            if (amount <= 0) {
                return false;
            }
            var type = entry.getKey().getType();
            var storage = storages == null ? this.findStorage(type) : storages.computeIfAbsent(type, this::findStorage);
            // The check stops at the first entry whose reservation falls short; reservations
            // already placed on the plan for earlier entries are not undone here.
            if (this.reserve(plan, entry.getKey(), amount, source, storage) < amount) {
                return false;
            }
        }
        return true;
    }

    public long reserve(Pp2mpInsertPlan plan, AEKey key, long amount, IActionSource source) {
        var storage = this.findStorage(key.getType());
        if (storage == null || amount <= 0) {
            return 0;
        }
        // Item inserts into an external storage facade are not simulated; the amount is only capped to the int range.
        var available = storage instanceof ExternalStorageFacade && key instanceof AEItemKey
                ? Math.min(Integer.MAX_VALUE, amount)
                : Math.clamp(storage.insert(key, amount, Actionable.SIMULATE, source), 0, amount);
        // The available amount becomes the ceiling handed to the plan, which makes the actual
        // reservation.
        return this.reserve(plan, key, available, source, storage);
    }

    private long reserve(Pp2mpInsertPlan plan, AEKey key, long amount, IActionSource source, @Nullable MEStorage storage) {
        if (storage == null || amount <= 0) {
            return 0;
        }

        var target = this.adjacentTarget.resolve();
        // For an external facade with a resolved neighbour, item and fluid keys reserve against
        // the neighbour's handler capability; other key types, or a missing handler, fall through
        // to the ME storage.
        if (storage instanceof ExternalStorageFacade && target != null) {
            if (key instanceof AEItemKey itemKey) {
                var handler = target.withLevel(level -> level.getCapability(Capabilities.ItemHandler.BLOCK, target.pos(), target.side()));
                if (handler != null) {
                    return plan.reserve(handler, itemKey, amount);
                }
            } else if (key instanceof AEFluidKey fluidKey) {
                var handler = target.withLevel(level -> level.getCapability(Capabilities.FluidHandler.BLOCK, target.pos(), target.side()));
                if (handler != null) {
                    return plan.reserve(handler, fluidKey, amount);
                }
            }
        }
        return plan.reserve(storage, key, amount, source);
    }

    public void clear() {
        this.storageTarget.clear();
    }
}
