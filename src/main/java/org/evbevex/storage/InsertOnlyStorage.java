/*
 * Presents a single-slot inventory that always looks empty and refuses every extraction, so
 * content can only go in. A slot insert is forwarded to the MEStorage insert with a null action
 * source, which leaves each concrete subclass to define where inserted resources go. Stack writes,
 * batching, and change hooks are no-ops here and can be overridden.
 */
package org.evbevex.storage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Storage view which exposes inserts and no extraction.
 */
public abstract class InsertOnlyStorage implements GenericInternalInventory, MEStorage {
    @Override
    public Component getDescription() {
        return Component.empty();
    }

    @Override
    public int size() {
        // Reports exactly one slot so that callers iterating the slots still reach insert(0, ...).
        return 1;
    }

    @Override
    public @Nullable GenericStack getStack(int slot) {
        // Returns null for every slot, so callers always see the slot as empty. getKey and
        // getAmount agree with this by returning null and 0.
        return null;
    }

    @Override
    public @Nullable AEKey getKey(int slot) {
        return null;
    }

    @Override
    public long getAmount(int slot) {
        return 0;
    }

    @Override
    public boolean canExtract() {
        return false;
    }

    /**
     * Ignores direct writes, so setStack cannot place content into the slot.
     */
    @Override
    public void setStack(int slot, @Nullable GenericStack stack) {
    }

    @Override
    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        // The slot index is ignored. Every slot insert becomes a storage insert with no action
        // source.
        return insert(what, amount, mode, null);
    }

    @Override
    public long extract(int slot, AEKey what, long amount, Actionable mode) {
        // Always extracts nothing, matching canExtract() returning false.
        return 0;
    }

    @Override
    public void beginBatch() {
    }

    @Override
    public void endBatch() {
    }

    public void endBatchSuppressed() {
    }

    public void onChange() {
    }
}
