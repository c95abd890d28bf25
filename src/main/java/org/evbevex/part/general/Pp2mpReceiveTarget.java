/*
 * Locates the block that a matching input on the same grid faces, and exposes it as a generic
 * internal inventory capability or as external storage strategies per key type. Each lookup first
 * runs refreshCacheIfNeeded, which reads the grid and frequency suppliers, asks the grid service
 * for the input on that frequency, and caches the neighbour's level, position and side. The
 * strategies map is built lazily and kept until that cached location changes or clear runs.
 */
package org.evbevex.part.general;

import appeng.api.AECapabilities;
import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKeyType;
import appeng.parts.automation.StackWorldBehaviors;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpReceiveTarget {
    private final Supplier<@Nullable IGrid> gridSupplier;
    private final Supplier<Short> frequencySupplier;

    @Nullable
    private Map<AEKeyType, ExternalStorageStrategy> storageStrategies;
    @Nullable
    private ServerLevel storageLevel;
    @Nullable
    private BlockPos storageTargetPos;
    @Nullable
    private Direction storageTargetSide;

    public Pp2mpReceiveTarget(Supplier<@Nullable IGrid> gridSupplier, Supplier<Short> frequencySupplier) {
        this.gridSupplier = gridSupplier;
        this.frequencySupplier = frequencySupplier;
    }

    @Nullable
    public GenericInternalInventory findInventory() {
        this.refreshCacheIfNeeded();
        // The inventory capability is queried on every call rather than cached; the result is null
        // while any part of the location is missing.
        return this.storageLevel != null && this.storageTargetPos != null && this.storageTargetSide != null
                ? this.storageLevel.getCapability(
                AECapabilities.GENERIC_INTERNAL_INV,
                this.storageTargetPos,
                this.storageTargetSide)
                : null;
    }

    public Map<AEKeyType, ExternalStorageStrategy> findStrategies() {
        this.refreshCacheIfNeeded();
        var level = this.storageLevel;
        var target = this.storageTargetPos;
        var side = this.storageTargetSide;
        // Strategies are created once per location; later calls reuse the cached map.
        if (level != null && target != null && side != null && this.storageStrategies == null) {
            this.storageStrategies = StackWorldBehaviors.createExternalStorageStrategies(level, target, side);
        }
        // An empty map instead of null when no location resolves, so callers can iterate without a
        // check.
        return this.storageStrategies == null ? Collections.emptyMap() : this.storageStrategies;
    }

    public void clear() {
        this.storageStrategies = null;
        this.storageLevel = null;
        this.storageTargetPos = null;
        this.storageTargetSide = null;
    }

    private void refreshCacheIfNeeded() {
        var grid = this.gridSupplier.get();
        var frequency = this.frequencySupplier.get();
        // A frequency of 0 counts as unset, like a missing grid or a null frequency, and all
        // cached state is cleared.
        if (grid == null || frequency == null || frequency == 0) {
            this.clear();
            return;
        }

        var input = Pp2mpGridService.get(grid).findInput(frequency);
        var targetSide = input == null ? null : input.getSide();
        // The input must have a side and sit in a server level; otherwise everything cached is
        // cleared.
        if (input == null || targetSide == null || !(input.getLevel() instanceof ServerLevel level)) {
            this.clear();
            return;
        }

        // The storage is the neighbouring block on the input's side, not the input itself, seen from its face
        // towards the input.
        var targetPos = input.getBlockEntity().getBlockPos().relative(targetSide);
        // Example: an input facing north targets the block to its north, accessed through that
        // block's south face.
        targetSide = targetSide.getOpposite();
        // Cached strategies are dropped only when the location actually changed; the level is
        // compared by identity, the position by equals.
        if (this.storageLevel != level
                || this.storageTargetPos == null
                || !this.storageTargetPos.equals(targetPos)
                || this.storageTargetSide != targetSide) {
            this.storageStrategies = null;
            this.storageLevel = level;
            this.storageTargetPos = targetPos.immutable();
            this.storageTargetSide = targetSide;
        }
    }
}
