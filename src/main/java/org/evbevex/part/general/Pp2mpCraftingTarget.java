/*
 * Finds the crafting machine capability on the block next to a part and forwards pattern pushes to
 * it. findMachine resolves the adjacent target and keeps one NeoForge BlockCapabilityCache per
 * target generation, rebuilding it only when the generation changes. acceptsPlans and pushPattern
 * both go through findMachine.
 */
package org.evbevex.part.general;

import appeng.api.AECapabilities;
import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.stacks.KeyCounter;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpCraftingTarget {
    private final Pp2mpAdjacentTarget adjacentTarget;
    private final Runnable changed;
    private @Nullable BlockCapabilityCache<ICraftingMachine, Direction> machineCache;
    /**
     * Long.MIN_VALUE never matches a real generation, since generations start at 1, so the first
     * call always builds a cache.
     */
    private long cachedGeneration = Long.MIN_VALUE;
    private long cacheVersion;

    public Pp2mpCraftingTarget(Pp2mpAdjacentTarget adjacentTarget, Runnable changed) {
        this.adjacentTarget = adjacentTarget;
        this.changed = changed;
    }

    public @Nullable ICraftingMachine findMachine() {
        var target = adjacentTarget.resolve();
        if (target == null) {
            clear();
            return null;
        }

        if (machineCache == null || cachedGeneration != target.generation()) {
            // The validity check captures this version. Once the cache is rebuilt or cleared, the
            // old cache reports itself invalid and stops calling changed.
            long version = ++cacheVersion;
            machineCache = target.withLevel(level ->
                    BlockCapabilityCache.create(
                            AECapabilities.CRAFTING_MACHINE,
                            level,
                            target.pos(),
                            target.side(),
                            () -> cacheVersion == version && adjacentTarget.isCurrent(target),
                            changed
                    )
            );
            cachedGeneration = target.generation();
        }
        return machineCache.getCapability();
    }

    public boolean acceptsPlans() {
        var machine = findMachine();
        return machine != null && machine.acceptsPlans();
    }

    public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputs, Direction direction) {
        var machine = findMachine();
        // Returns false without pushing when no machine is found or the machine does not accept
        // plans.
        return machine != null && machine.acceptsPlans() && machine.pushPattern(pattern, inputs, direction);
    }

    public void clear() {
        // Bumping the version makes the validity check of the cache being dropped return false.
        ++cacheVersion;
        machineCache = null;
        cachedGeneration = Long.MIN_VALUE;
    }
}
