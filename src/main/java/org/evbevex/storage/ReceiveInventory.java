/*
 * Routes insertions into an insert-only ME storage, either into a generic internal inventory or,
 * when that is absent or rejects the key type, into an external-storage wrapper picked by key
 * type. Insertions are filtered by an allow predicate, modulated amounts are reported through
 * afterInsert, and targets that support it are asked to flush immediately. beginBatch and endBatch
 * form a nestable scope that captures the generic target once, runs the before and after hooks
 * only at the outermost level, and holds back flushes until that scope closes. The
 * deferredFlushDepth counter is shared by batches, afterInsert callbacks and settled untracked
 * inserts, so flushing happens only when none of them is active. Recovery maps are drained inside
 * one batch, with each entry lowered or removed by what was accepted.
 */
package org.evbevex.storage;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.MEStorage;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.LongConsumer;
import java.util.function.Supplier;

import org.evbevex.Ae2bcMod;
import org.evbevex.integration.BulkPatternProviderReturnInventory;
import org.evbevex.integration.ImmediatePatternProviderReturnInventory;
import org.jetbrains.annotations.Nullable;

public final class ReceiveInventory extends InsertOnlyStorage {
    private final Supplier<@Nullable GenericInternalInventory> genericTargetSupplier;
    private final Supplier<Map<AEKeyType, ExternalStorageStrategy>> strategySupplier;
    private final Function<AEKey, Boolean> allowed;
    private final BiConsumer<AEKey, Long> afterInsert;
    private final IActionSource actionSource;
    private final Runnable contentsChanged;
    private final Runnable beforeBatch;
    private final Runnable afterBatch;
    /**
     * Flushes are suppressed while this is positive; it is raised by an open batch, by a running
     * afterInsert callback and by insertUntracked with a settle callback.
     */
    private int deferredFlushDepth;
    /**
     * Nesting count of open batch scopes; only the 0 to 1 and 1 to 0 transitions run the hooks.
     */
    private int batchDepth;
    /**
     * Generic target captured by the outermost beginBatch; while a batch is open,
     * findGenericTarget uses it instead of asking the supplier again.
     */
    private @Nullable GenericInternalInventory batchTarget;

    public ReceiveInventory(
            Supplier<@Nullable GenericInternalInventory> genericTargetSupplier,
            Supplier<Map<AEKeyType, ExternalStorageStrategy>> strategySupplier,
            Function<AEKey, Boolean> allowed,
            BiConsumer<AEKey, Long> afterInsert, IActionSource actionSource,
            Runnable contentsChanged) {
        // Uses no-op batch hooks.
        this(genericTargetSupplier, strategySupplier, allowed, afterInsert,
                actionSource, contentsChanged, () -> {}, () -> {});
    }

    public ReceiveInventory(
            Supplier<@Nullable GenericInternalInventory> genericTargetSupplier,
            Supplier<Map<AEKeyType, ExternalStorageStrategy>> strategySupplier,
            Function<AEKey, Boolean> allowed,
            BiConsumer<AEKey, Long> afterInsert, IActionSource actionSource,
            Runnable contentsChanged, Runnable beforeBatch, Runnable afterBatch) {
        this.genericTargetSupplier = genericTargetSupplier;
        this.strategySupplier = strategySupplier;
        this.allowed = allowed;
        this.afterInsert = afterInsert;
        this.actionSource = actionSource;
        this.contentsChanged = contentsChanged;
        this.beforeBatch = beforeBatch;
        this.afterBatch = afterBatch;
    }

    private @Nullable MEStorage findTarget(AEKey key) {
        var strategies = strategySupplier.get();
        if (strategies == null) {
            return null;
        }

        var strategy = strategies.get(key.getType());
        // Null when the supplier gives no map or no strategy exists for the key's type; otherwise
        // a new wrapper is built on every lookup.
        return strategy == null ? null : strategy.createWrapper(false, contentsChanged);
    }

    private @Nullable GenericInternalInventory findGenericTarget() {
        var target = batchDepth > 0 ? batchTarget : genericTargetSupplier.get();
        // Excludes this instance as its own target, so insertions are never forwarded back into
        // itself.
        return target == this ? null : target;
    }

    private long insertGenericTarget(GenericInternalInventory target, AEKey key,
                                     long amount, Actionable mode) {
        var inserted = 0L;
        // Walks slots in order and asks each allowed slot only for the remainder; for 100
        // requested, if slot 0 takes 64, slot 1 is asked for 36, and the loop stops once the full
        // amount is placed.
        for (var slot = 0; slot < target.size() && inserted < amount; ++slot) {
            if (target.isAllowedIn(slot, key)) {
                inserted += target.insert(slot, key, amount - inserted, mode);
            }
        }
        // Keeps the total within 0..amount even if a slot reports a negative or oversized result.
        return Math.clamp(inserted, 0L, amount);
    }

    private long insertInternal(AEKey key, long amount, Actionable mode,
                                @Nullable IActionSource source) {
        return insertInternal(key, amount, mode, source, true);
    }

    private long insertInternal(AEKey key, long amount, Actionable mode,
                                @Nullable IActionSource source,
                                boolean trackOutput) {
        return insertInternal(key, amount, mode, source, trackOutput, false);
    }

    /**
     * Only valid inside an open batch; it is the single path that enables the bulk insert attempt,
     * and it uses the default action source.
     */
    public long insertExtracted(AEKey key, long amount, Actionable mode) {
        if (batchDepth <= 0) {
            throw new IllegalStateException("Bulk extraction requires an active return scope");
        }
        return insertInternal(key, amount, mode, null, true, true);
    }

    private long insertInternal(AEKey key, long amount, Actionable mode,
                                @Nullable IActionSource source,
                                boolean trackOutput, boolean bulkReturn) {
        // A null key or a non-positive amount is rejected; the allow predicate is consulted only
        // for tracked insertions, so untracked ones bypass it.
        var allowed = key != null && amount > 0L && (!trackOutput || this.allowed.apply(key));
        if (Ae2bcMod.LOGGER.isDebugEnabled()) {
            Ae2bcMod.LOGGER.debug("[P2MP Return] request key={} amount={} mode={} allowed={}", key, amount, mode, allowed);
        }
        if (!allowed) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Return] rejected before target lookup key={} amount={}", key, amount);
            }
            return 0L;
        }

        // Used only on the external-wrapper path; generic targets take no action source.
        var effectiveSource = source == null ? actionSource : source;
        var genericTarget = findGenericTarget();
        var supported = genericTarget != null && genericTarget.isSupportedType(key.getType());
        if (Ae2bcMod.LOGGER.isDebugEnabled()) {
            Ae2bcMod.LOGGER.debug("[P2MP Return] target generic={} supported={} keyType={}",
                    genericTarget == null ? "null" : genericTarget.getClass().getName(),
                    supported, key.getType());
        }
        long inserted;
        if (genericTarget != null && supported) {
            // Flushes before inserting so the target has room; this does nothing when simulating
            // or while flushes are deferred.
            requestImmediateFlush(genericTarget, mode);
            // The bulk path is tried first when requested and the target implements it and accepts
            // input; for 50 requested with 30 taken in bulk, the slot loop below is asked for the
            // remaining 20.
            inserted = bulkReturn && genericTarget.canInsert()
                    && genericTarget instanceof BulkPatternProviderReturnInventory bulk
                    ? Math.clamp(bulk.ae2bc$insertBulk(key, amount, mode), 0L, amount)
                    : 0L;
            if (inserted < amount) {
                inserted += insertGenericTarget(genericTarget, key, amount - inserted, mode);
            }
        } else {
            // Fallback when there is no generic target or it does not support the key's type.
            var target = findTarget(key);
            if (target == null) {
                if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                    Ae2bcMod.LOGGER.debug("[P2MP Return] no external target key={} keyType={}", key, key.getType());
                }
                return 0L;
            }
            inserted = target.insert(key, amount, mode, effectiveSource);
        }
        inserted = Math.clamp(inserted, 0L, amount);
        if (Ae2bcMod.LOGGER.isDebugEnabled()) {
            Ae2bcMod.LOGGER.debug("[P2MP Return] inserted key={} requested={} inserted={} mode={}", key, amount, inserted, mode);
        }
        // Only real, non-empty insertions are reported and flushed; simulations change nothing.
        if (mode == Actionable.MODULATE && inserted > 0L) {
            if (trackOutput) {
                // Raising the deferral while afterInsert runs keeps any insertion it triggers from
                // flushing mid-callback; the finally restores the count if the callback throws.
                deferredFlushDepth++;
                try {
                    afterInsert.accept(key, inserted);
                } finally {
                    deferredFlushDepth--;
                }
            }
            // Does nothing inside a batch because the batch keeps deferredFlushDepth above zero.
            requestImmediateFlush(genericTarget, mode);
        }
        return inserted;
    }

    private void requestImmediateFlush(
            @Nullable GenericInternalInventory target, Actionable mode) {
        if (mode != Actionable.MODULATE || deferredFlushDepth > 0) {
            return;
        }
        if (target instanceof ImmediatePatternProviderReturnInventory immediate) {
            immediate.ae2bc$requestImmediateFlush();
        }
    }

    @Override
    public long insert(AEKey key, long amount, Actionable mode, IActionSource source) {
        // Simulations skip the batch, so queries never run the hooks.
        if (mode == Actionable.SIMULATE) {
            return insertInternal(key, amount, mode, source);
        }
        // A modulating insert runs in its own batch, so the hooks wrap it and the flush happens
        // once at endBatch.
        beginBatch();
        try {
            return insertInternal(key, amount, mode, source);
        } finally {
            endBatch();
        }
    }

    @Override
    public void beginBatch() {
        // Only the outermost call runs beforeBatch and captures the target; if capturing fails,
        // afterBatch undoes beforeBatch, any cleanup failure is attached as suppressed, and the
        // counters stay unchanged so no scope is left open.
        if (batchDepth == 0) {
            beforeBatch.run();
            try {
                batchTarget = genericTargetSupplier.get();
            } catch (RuntimeException | Error failure) {
                try {
                    afterBatch.run();
                } catch (RuntimeException | Error cleanupFailure) {
                    failure.addSuppressed(cleanupFailure);
                }
                throw failure;
            }
        }
        batchDepth++;
        deferredFlushDepth++;
    }

    @Override
    public void endBatch() {
        if (batchDepth <= 0) {
            throw new IllegalStateException("Unbalanced inventory return scope");
        }
        // Inner scopes only unwind the counters, leaving the captured target and the hooks to the
        // outermost scope.
        if (batchDepth > 1) {
            batchDepth--;
            deferredFlushDepth--;
            return;
        }
        // In the outermost scope the finally resets the state and flushes the captured target even
        // if afterBatch throws; the deferral is lowered first so the flush can run when nothing
        // else holds it.
        try {
            afterBatch.run();
        } finally {
            batchDepth = 0;
            deferredFlushDepth--;
            var target = batchTarget;
            batchTarget = null;
            requestImmediateFlush(target, Actionable.MODULATE);
        }
    }

    /**
     * Requests a flush regardless of deferredFlushDepth; inside a batch it uses the captured
     * target.
     */
    public void flushSettled() {
        var target = findGenericTarget();
        if (target instanceof ImmediatePatternProviderReturnInventory immediate) {
            immediate.ae2bc$requestImmediateFlush();
        }
    }

    @Override
    public void endBatchSuppressed() {
        endBatch();
    }

    @Override
    public long getMaxAmount(AEKey key) {
        // Defers to the generic target when it supports the type; otherwise an allowed key of a
        // supported type is treated as unlimited.
        var genericTarget = findGenericTarget();
        if (genericTarget != null && genericTarget.isSupportedType(key.getType())) {
            return genericTarget.getMaxAmount(key);
        }
        return isSupportedType(key.getType()) && allowed.apply(key) ? Long.MAX_VALUE : 0L;
    }

    @Override
    public long getCapacity(AEKeyType type) {
        var genericTarget = findGenericTarget();
        if (genericTarget != null && genericTarget.isSupportedType(type)) {
            return genericTarget.getCapacity(type);
        }
        return isSupportedType(type) ? Long.MAX_VALUE : 0L;
    }

    @Override
    public boolean canInsert() {
        var genericTarget = findGenericTarget();
        // True whenever any strategy exists, even if none matches a given key type.
        if (genericTarget != null && genericTarget.canInsert()) {
            return true;
        }
        var strategies = strategySupplier.get();
        return strategies != null && !strategies.isEmpty();
    }

    @Override
    public boolean isSupportedType(AEKeyType type) {
        var genericTarget = findGenericTarget();
        if (genericTarget != null && genericTarget.isSupportedType(type)) {
            return true;
        }
        var strategies = strategySupplier.get();
        return strategies != null && strategies.containsKey(type);
    }

    @Override
    public boolean isAllowedIn(int slot, AEKey key) {
        // The slot index is ignored; acceptance depends only on the key.
        return key != null && isSupportedType(key.getType()) && allowed.apply(key);
    }

    public boolean drainRecovery(Map<AEKey, Long> recovery) {
        return drainRecovery(recovery, () -> {});
    }

    public boolean drainRecovery(Map<AEKey, Long> recovery, Runnable markForSave) {
        return drainRecovery(recovery, markForSave, true);
    }

    private boolean drainRecovery(Map<AEKey, Long> recovery, Runnable markForSave,
                                  boolean trackOutput) {
        // An empty map returns false without opening a batch, so the hooks do not run.
        if (recovery.isEmpty()) {
            return false;
        }
        var changed = false;
        beginBatch();
        try {
            // An explicit iterator lets entries be removed during the walk; the map must support
            // iterator removal and setValue.
            var entries = recovery.entrySet().iterator();
            while (entries.hasNext()) {
                var entry = entries.next();
                var inserted = insertInternal(
                        entry.getKey(), entry.getValue(), Actionable.MODULATE, null, trackOutput);
                // Entries that accept nothing are left untouched for a later drain.
                if (inserted <= 0L) {
                    continue;
                }
                changed = true;
                // For an entry of 100, inserting 60 leaves 40; inserting all 100 removes the
                // entry.
                var remaining = entry.getValue() - inserted;
                if (remaining <= 0L) {
                    entries.remove();
                } else {
                    entry.setValue(remaining);
                }
                // Runs once for each entry that changed, not once per drain.
                markForSave.run();
            }
        } finally {
            endBatch();
        }
        return changed;
    }

    /**
     * Skips both the allow predicate and afterInsert.
     */
    public boolean drainUntracked(Map<AEKey, Long> recovery, Runnable markForSave) {
        return drainRecovery(recovery, markForSave, false);
    }

    /**
     * Not batched, so a flush may happen immediately if no other deferral is active.
     */
    public long insertUntracked(AEKey key, long amount) {
        return insertInternal(key, amount, Actionable.MODULATE, null, false);
    }

    public void insertUntracked(AEKey key, long amount, LongConsumer settleInsertion) {
        // Holding the deferral across settleInsertion means the flush comes only after the caller
        // has recorded the inserted amount.
        deferredFlushDepth++;
        try {
            var inserted = insertInternal(key, amount, Actionable.MODULATE, null, false);
            settleInsertion.accept(inserted);
        } finally {
            deferredFlushDepth--;
        }
        // Inside an open batch this does nothing, since the batch still holds the deferral.
        requestImmediateFlush(findGenericTarget(), Actionable.MODULATE);
    }
}
