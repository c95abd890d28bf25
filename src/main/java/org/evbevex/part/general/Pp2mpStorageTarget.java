/*
 * Resolves storage on the adjacent block, preferring a direct ME storage capability and otherwise
 * wrapping the external storage strategies for each key type. Both lookups first resolve the
 * adjacent target, clearing the caches when none resolves, then call refreshCaches, which rebuilds
 * the capability cache and the strategies whenever the target's generation differs from the cached
 * one. extractableOnly and contentsChanged go to every wrapper, while capabilityChanged is the
 * capability cache's invalidation listener.
 */
package org.evbevex.part.general;

import appeng.api.AECapabilities;
import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.MEStorage;
import appeng.parts.automation.StackWorldBehaviors;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpStorageTarget {
    private final Pp2mpAdjacentTarget adjacentTarget;
    private final Runnable contentsChanged;
    private final Runnable capabilityChanged;
    private final boolean extractableOnly;

    @Nullable
    private BlockCapabilityCache<MEStorage, Direction> storageCache;
    @Nullable
    private Map<AEKeyType, ExternalStorageStrategy> strategies;
    /**
     * Generation of the target the caches were built for; start value and value after clear is
     * Long.MIN_VALUE.
     */
    private long cachedGeneration = Long.MIN_VALUE;
    /**
     * Bumped on every rebuild and clear; a capability cache stays valid only while the version it
     * captured is still the current one.
     */
    private long cacheVersion;

    public Pp2mpStorageTarget(Pp2mpAdjacentTarget adjacentTarget, Runnable contentsChanged, Runnable capabilityChanged, boolean extractableOnly) {
        this.adjacentTarget = adjacentTarget;
        this.contentsChanged = contentsChanged;
        this.capabilityChanged = capabilityChanged;
        this.extractableOnly = extractableOnly;
    }

    public Map<AEKeyType, MEStorage> findStorages() {
        var target = this.adjacentTarget.resolve();
        if (target == null) {
            this.clear();
            return Map.of();
        }
        this.refreshCaches(target);

        var result = new IdentityHashMap<AEKeyType, MEStorage>();
        // A direct ME storage capability serves every registered key type, so the same instance is
        // mapped to all of them.
        var direct = this.storageCache == null ? null : this.storageCache.getCapability();
        if (direct != null) {
            for (var type : AEKeyTypes.getAll()) {
                result.put(type, direct);
            }
            return result;
        }

        if (this.strategies != null) {
            for (var entry : this.strategies.entrySet()) {
                // Wrappers are created anew on each call, and types whose strategy returns no
                // wrapper are left out.
                var wrapper = entry.getValue().createWrapper(this.extractableOnly, this.contentsChanged);
                if (wrapper != null) {
                    result.put(entry.getKey(), wrapper);
                }
            }
        }
        return result;
    }

    @Nullable
    public MEStorage findStorage(AEKeyType type) {
        var target = this.adjacentTarget.resolve();
        if (target == null) {
            this.clear();
            return null;
        }
        this.refreshCaches(target);

        var direct = this.storageCache == null ? null : this.storageCache.getCapability();
        if (direct != null) {
            return direct;
        }

        var strategy = this.strategies == null ? null : this.strategies.get(type);
        return strategy == null ? null : strategy.createWrapper(this.extractableOnly, this.contentsChanged);
    }

    private void refreshCaches(Pp2mpAdjacentTarget.Target target) {
        if (this.storageCache == null || this.cachedGeneration != target.generation()) {
            var version = ++this.cacheVersion;
            this.storageCache = target.withLevel(level -> BlockCapabilityCache.create(
                    AECapabilities.ME_STORAGE,
                    level,
                    target.pos(),
                    target.side(),
                    () -> this.cacheVersion == version && this.adjacentTarget.isCurrent(target),
                    this.capabilityChanged));
            this.strategies = target.withLevel(level -> StackWorldBehaviors.createExternalStorageStrategies(level, target.pos(), target.side()));
            this.cachedGeneration = target.generation();
        }
    }

    public void clear() {
        // Bumping the version makes the validity check of any capability cache already created
        // fail from now on.
        this.cacheVersion++;
        this.storageCache = null;
        this.strategies = null;
        this.cachedGeneration = Long.MIN_VALUE;
    }
}
