/*
 * Moves resources out of per-key-type ME storages into one destination inventory under several
 * limits: an operation cap, a cap on keys moved, and a fixed budget of candidate keys. The cursor
 * records the next source and the next key offset per type, so repeated calls rotate fairly
 * instead of always draining the first entries. Each move first simulates the insert, then
 * extracts for real, then inserts for real. Any part the destination refuses is put back into the
 * source, and whatever the source also refuses is handed to the overflow handler. Destination
 * writes happen between beginBatch and endBatch.
 */
package org.evbevex.storage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.evbevex.common.Utils;
import org.evbevex.core.dispatch.WorkBudget;
import org.jetbrains.annotations.Nullable;

/**
 * Pulls allowed keys from source storages into a destination inventory.
 */
public final class ProductExtractor {

    /**
     * Counts candidate keys that pass the amount check. This budget is shared by all sources in
     * one call, whatever maxOperations and maxEntries allow.
     */
    private static final int MAX_CANDIDATES = 256;

    /** Sticky cursor recording which source and which key offset the next scan starts from. */
    public static final class Cursor {
        /**
         * Maps each source key type to the index within that source's key list where the next scan
         * starts. Stored values are reduced modulo the current list size before use.
         */
        private final Map<AEKeyType, Integer> offsets = new HashMap<>();
        /**
         * Index of the source to scan first on the next call. It is reduced modulo the current
         * number of sources, so a stale value after sources are removed still lands in range.
         */
        private int source;
    }

    /**
     * Result of moving products from the sources into the destination.
     *
     * @param movedOperations          operations successfully moved into the destination
     * @param insertedAmount           total amount moved into the destination
     * @param destinationBlocked       whether the destination signaled no more capacity
     */
    public record Result(int movedOperations, long insertedAmount, boolean destinationBlocked) {}

    /**
     * Scans each source in turn and moves allowed keys into the destination.
     */
    public static Result extract(
            Map<AEKeyType, MEStorage> sources,
            GenericInternalInventory destination,
            int maxOperations,
            int maxEntries,
            IActionSource actionSource,
            Predicate<AEKey> allowed,
            Consumer<GenericStack> overflowHandler) {

        // Runs with no exact-key restriction, so each source is scanned from a snapshot of its
        // available stacks.
        return extract(
                sources,
                destination,
                maxOperations,
                maxEntries,
                actionSource,
                allowed,
                overflowHandler,
                null);
    }

    /**
     * Moves allowed keys, restricted to the supplied exact keys when given.
     */
    public static Result extract(
            Map<AEKeyType, MEStorage> sources,
            GenericInternalInventory destination,
            int maxOperations,
            int maxEntries,
            IActionSource actionSource,
            Predicate<AEKey> allowed,
            Consumer<GenericStack> overflowHandler,
            @Nullable Set<AEKey> exactKeys) {

        // Uses a fresh cursor, so each call starts at the first source and offset 0 instead of
        // resuming where a previous call stopped.
        return extract(sources, destination, maxOperations, maxEntries, actionSource,
                allowed, overflowHandler, exactKeys, new Cursor());
    }

    /**
     * Moves allowed keys, resuming from the given cursor, with a candidate budget shared by all sources.
     */
    public static Result extract(
            Map<AEKeyType, MEStorage> sources,
            GenericInternalInventory destination,
            int maxOperations,
            int maxEntries,
            IActionSource actionSource,
            Predicate<AEKey> allowed,
            Consumer<GenericStack> overflowHandler,
            @Nullable Set<AEKey> exactKeys,
            Cursor cursor) {
        // Null arguments fail here, before any storage is touched. exactKeys is the only argument
        // that may be null.
        Objects.requireNonNull(sources, "sources");
        Objects.requireNonNull(destination, "destination");
        Objects.requireNonNull(actionSource, "actionSource");
        Objects.requireNonNull(allowed, "allowed");
        Objects.requireNonNull(overflowHandler, "overflowHandler");
        // A non-positive limit, or a destination that refuses all inserts, returns an empty result
        // with destinationBlocked false, and no batch is opened.
        if (maxOperations <= 0 || maxEntries <= 0 || !destination.canInsert()) {
            return new Result(0, 0, false);
        }
        int movedOperations = 0;
        int processedEntries = 0;
        long insertedTotal = 0;
        // Starts at -1 so that insertedTotal (0) differs from it. This allows one flush on the
        // first refusal. Later flushes happen only if more was inserted since the previous flush.
        long lastFlushedTotal = -1;
        boolean destinationBlocked = false;
        // Keyed by storage identity, so a storage that appears under several key types is
        // snapshotted by getAvailableStacks only once per call.
        Map<MEStorage, KeyCounter> snapshots = new IdentityHashMap<>();
        // Exact keys are copied into a list for indexed access, in the set's iteration order.
        // Their amounts are not known until the simulated extract further down.
        List<AEKey> declared = exactKeys == null ? List.of() : new ArrayList<>(exactKeys);
        List<Map.Entry<AEKeyType, MEStorage>> sourceList = new ArrayList<>(sources.entrySet());
        WorkBudget budget = new WorkBudget(MAX_CANDIDATES);
        // For example, with three sources and a cursor value of 4, the scan starts at source 1 and
        // visits sources 1, 2 and 0.
        int startSource = sourceList.isEmpty() ? 0 : Math.floorMod(cursor.source, sourceList.size());
        // Destination writes are batched. The finally block ends the batch even if a storage call
        // throws.
        destination.beginBatch();
        try {
            for (int sourceOffset = 0; sourceOffset < sourceList.size()
                    && budget.remaining() > 0
                    && movedOperations < maxOperations
                    && processedEntries < maxEntries;
                    sourceOffset++) {
                int sourceIndex = (startSource + sourceOffset) % sourceList.size();
                // The cursor moves past this source before it is scanned. If a limit stops the
                // scan partway through, the next call still starts at the following source.
                cursor.source = (sourceIndex + 1) % sourceList.size();
                Map.Entry<AEKeyType, MEStorage> sourceEntry = sourceList.get(sourceIndex);
                MEStorage source = sourceEntry.getValue();
                // With exact keys, no snapshot is taken. Each declared key is tried against the
                // source instead.
                KeyCounter available = exactKeys == null
                        ? snapshots.computeIfAbsent(source, MEStorage::getAvailableStacks)
                        : null;
                int size = available == null ? declared.size() : available.size();
                // For example, with 5 keys and a stored offset of 7, the scan starts at index 2.
                int start = size == 0 ? 0
                        : Math.floorMod(cursor.offsets.getOrDefault(sourceEntry.getKey(), 0), size);
                Iterator<Object2LongMap.Entry<AEKey>> entries = available == null ? Collections.emptyIterator() : available.iterator();
                // A KeyCounter can only be iterated, so the first start entries are skipped to
                // reach the offset.
                for (int skipped = 0; skipped < start && entries.hasNext(); skipped++) {
                    entries.next();
                }
                // Visits at most size keys, wrapping around once. Each of the three limits can end
                // the scan early.
                for (int visited = 0; visited < size
                        && movedOperations < maxOperations
                        && processedEntries < maxEntries
                        && budget.remaining() > 0; visited++) {
                    int index = (start + visited) % size;
                    // Records the index after this one, so the next call resumes after the last
                    // key tried even if this key is skipped.
                    cursor.offsets.put(sourceEntry.getKey(), (index + 1) % size);
                    AEKey key;
                    long availableAmount;
                    if (available == null) {
                        key = declared.get(index);
                        // The amount is unbounded here. The simulated extract below supplies the
                        // real available amount.
                        availableAmount = Long.MAX_VALUE;
                    } else {
                        // Restarts the iterator at the end of the list. For example, with 5 keys
                        // and a start of 3, the visits are 3, 4, then 0, 1, 2.
                        if (!entries.hasNext()) {
                            entries = available.iterator();
                        }
                        var entry = entries.next();
                        key = entry.getKey();
                        availableAmount = entry.getLongValue();
                    }
                    // The amount is checked before tryUse, so empty entries never consume the
                    // candidate budget. Keys of the wrong type, including exact keys tested
                    // against another type's source, or keys the predicate rejects still consume
                    // it.
                    if (availableAmount <= 0
                            || !budget.tryUse()
                            || key.getType() != sourceEntry.getKey()
                            || !allowed.test(key)) {
                        continue;
                    }
                    // Caps the request at the remaining operations times the amount per operation.
                    // For example, 4 remaining operations at 1000 per operation with 2500
                    // available gives a request of 2500. The saturating multiply keeps large
                    // values from overflowing.
                    long amountPerOperation = Math.max(1, key.getAmountPerOperation());
                    long remainingOperations = maxOperations - movedOperations;
                    long operationLimit = Utils.saturatingMultiply(remainingOperations, amountPerOperation);
                    long requested = Math.min(
                            availableAmount,
                            operationLimit);
                    if (exactKeys != null) {
                        // The simulated extract is clamped into [0, requested]. If the source
                        // holds none of the key, the key is skipped.
                        requested = Math.clamp(source.extract(
                                key,
                                requested,
                                Actionable.SIMULATE,
                                actionSource), 0, requested);
                        if (requested == 0) {
                            continue;
                        }
                    }
                    long accepted = insert(destination, key, requested, Actionable.SIMULATE);
                    // When a ReceiveInventory refuses, it is flushed once and the insert is
                    // simulated again. This happens only if something was inserted since the last
                    // flush.
                    if (accepted <= 0 && insertedTotal != lastFlushedTotal && destination instanceof ReceiveInventory receiver) {
                        receiver.flushSettled();
                        lastFlushedTotal = insertedTotal;
                        accepted = insert(destination, key, requested, Actionable.SIMULATE);
                    }
                    if (accepted <= 0) {
                        // Marks the destination as blocked but keeps scanning, because other keys
                        // may still fit.
                        destinationBlocked = true;
                        continue;
                    }
                    // Extracts for real only what both the source simulation and the destination
                    // simulation allowed.
                    long extracted = Math.max(0, source.extract(
                            key,
                            Math.min(requested, accepted),
                            Actionable.MODULATE,
                            actionSource));
                    if (extracted <= 0) {
                        continue;
                    }
                    long inserted = insert(destination, key, extracted, Actionable.MODULATE);
                    // The real insert is clamped into [0, extracted], so the remainder below is
                    // never negative.
                    inserted = Math.clamp(inserted, 0, extracted);
                    long remainder = extracted - inserted;
                    if (remainder > 0) {
                        // The amount the destination refused after extraction is put back into the
                        // source. Whatever the source also refuses goes to overflowHandler, so the
                        // resource is not lost.
                        long restored = Math.clamp(source.insert(
                                key,
                                remainder,
                                Actionable.MODULATE,
                                actionSource), 0, remainder);
                        long unrecovered = remainder - restored;
                        if (unrecovered > 0) {
                            overflowHandler.accept(new GenericStack(key, unrecovered));
                        }
                    }
                    if (inserted > 0) {
                        insertedTotal = Utils.saturatingAdd(insertedTotal, inserted);
                        // Converts the inserted amount to operations with the same per-operation
                        // amount and caps the running count at maxOperations. Only keys that moved
                        // something count toward maxEntries.
                        movedOperations = (int) Math.min(maxOperations, (long) movedOperations + Utils.operationsFor(inserted, amountPerOperation));
                        processedEntries++;
                    }
                }
            }
        } finally {
            destination.endBatch();
        }
        // insertedAmount is summed with saturation, so it stops at Long.MAX_VALUE rather than
        // overflowing.
        return new Result(movedOperations, insertedTotal, destinationBlocked);
    }

    /**
     * Inserts an extracted amount into the destination inventory.
     */
    private static long insert(
            GenericInternalInventory destination,
            AEKey key,
            long amount,
            Actionable mode) {
        // A ReceiveInventory handles the insert itself, so slot filtering and splitting are not
        // applied.
        if (destination instanceof ReceiveInventory receiver) {
            return receiver.insertExtracted(key, amount, mode);
        }
        long remaining = amount;
        long insertedTotal = 0;
        // Otherwise the amount is spread over the slots in order, skipping slots that disallow the
        // key, until nothing remains.
        for (int slot = 0; slot < destination.size() && remaining > 0; slot++) {
            if (!destination.isAllowedIn(slot, key)) {
                continue;
            }
            long inserted = Math.max(0, destination.insert(slot, key, remaining, mode));
            // Each slot's reported insert is clamped into [0, remaining], so the total never
            // exceeds the requested amount.
            inserted = Math.min(inserted, remaining);
            insertedTotal += inserted;
            remaining -= inserted;
        }
        return insertedTotal;
    }

}
