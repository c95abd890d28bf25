/*
 * Exposes the adjacent block's storages as sources for pulling resources, through a storage target
 * built in extractable-only mode, and keeps a generation counter. The counter rises when the
 * resolved adjacent target is a different object than last seen, when the storage target reports a
 * capability change, and on clear, so callers can compare generations to notice that their sources
 * changed.
 */
package org.evbevex.part.general;

import appeng.api.stacks.AEKeyType;
import appeng.api.storage.MEStorage;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpResourceIntakeTarget {
    private final Pp2mpAdjacentTarget adjacent;
    private final Pp2mpStorageTarget storageTarget;
    private final Runnable changed;

    @Nullable
    private Pp2mpAdjacentTarget.Target snapshot;
    private long generation;

    public Pp2mpResourceIntakeTarget(Pp2mpAdjacentTarget adjacent, Runnable contentsChanged, Runnable changed) {
        this.adjacent = adjacent;
        this.changed = changed;
        this.storageTarget = new Pp2mpStorageTarget(adjacent, contentsChanged, this::onCapabilityChanged, true);
    }

    public Map<AEKeyType, MEStorage> findSources() {
        return this.storageTarget.findStorages();
    }

    @Nullable
    public MEStorage findSource(AEKeyType type) {
        return this.storageTarget.findStorage(type);
    }

    public long generation() {
        // Returns Long.MIN_VALUE while no target resolves; otherwise the counter, bumped when
        // resolve returns another object than the stored snapshot (identity comparison).
        var target = this.adjacent.resolve();
        if (this.snapshot != target) {
            this.snapshot = target;
            this.generation++;
        }
        return target == null ? Long.MIN_VALUE : this.generation;
    }

    /**
     * The counter is bumped before the callback runs, so the callback already sees the new
     * generation.
     */
    private void onCapabilityChanged() {
        this.generation++;
        this.changed.run();
    }

    public void clear() {
        this.storageTarget.clear();
        this.adjacent.clear();
        this.snapshot = null;
        this.generation++;
    }
}
