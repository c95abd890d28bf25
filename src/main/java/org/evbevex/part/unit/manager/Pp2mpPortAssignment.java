/*
 * Tracks what one output port may still receive under its output mode and persists that to NBT.
 * requested works out how much of a pending material the port accepts, and record then locks the
 * port to a slot or key and, in SINGLE mode, adds to a running total. beginDelivery clears that
 * total so the SINGLE cap starts fresh, and reserveEmpty claims a slot in SLOT_EXCLUSIVE mode
 * before anything is recorded. Callers are expected to call requested, send, and then call record
 * with the amount actually sent.
 */
package org.evbevex.part.unit.manager;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEKey;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.storage.PendingMaterial;
import org.jspecify.annotations.Nullable;

public final class Pp2mpPortAssignment {
    private final OutputPortMode mode;
    /**
     * -1 means no slot is locked yet; requested treats any negative value as unlocked.
     */
    private int slot = -1;
    /**
     * Null means no type is locked; only record sets it, in SAME_TYPE and SINGLE modes.
     */
    private @Nullable AEKey key;
    /**
     * Amount recorded in SINGLE mode since the last beginDelivery.
     */
    private long delivered;

    public Pp2mpPortAssignment(OutputPortMode mode) {
        this.mode = mode;
    }

    /**
     * Returns how much of remaining this port takes. NORMAL, SLOT_EXCLUSIVE and SAME_TYPE give
     * either all of remaining or 0 depending on the lock. Only SINGLE can give a partial amount.
     */
    public long requested(PendingMaterial material, long remaining) {
        var candidate = material.stack().what();
        return switch (mode) {
            case NORMAL -> remaining;
            case SLOT_EXCLUSIVE -> slot < 0 || slot == material.slot() ? remaining : 0L;
            case SAME_TYPE -> key == null || key.equals(candidate) ? remaining : 0L;
            case SINGLE -> {
                if (key != null && !key.equals(candidate)) yield 0L;
                // A fluid is capped at one bucket; any other key is capped at its amount per
                // operation, at least 1. For example, with a per-operation amount of 1, delivered
                // 0 and remaining 64, the result is min(64, 1) = 1. After record adds 1, the
                // result is 0 until beginDelivery. The max with 0 keeps the result from going
                // negative if delivered ever exceeds the limit.
                var limit = candidate instanceof AEFluidKey ? AEFluidKey.AMOUNT_BUCKET : Math.max(1L, candidate.getAmountPerOperation());
                yield Math.min(remaining, Math.max(0L, limit - delivered));
            }
        };
    }

    /**
     * Succeeds only in SLOT_EXCLUSIVE mode while no slot is held, so a second reservation never
     * replaces the first.
     */
    public boolean reserveEmpty(int slot) {
        if (mode != OutputPortMode.SLOT_EXCLUSIVE || this.slot >= 0) return false;
        this.slot = slot;
        return true;
    }

    /**
     * The SLOT_EXCLUSIVE and SAME_TYPE locks are overwritten with this material's slot or key on
     * every call. The amount only counts in SINGLE mode, and NORMAL keeps no state.
     */
    public void record(PendingMaterial material, long amount) {
        switch (mode) {
            case SLOT_EXCLUSIVE -> slot = material.slot();
            case SAME_TYPE -> key = material.stack().what();
            case SINGLE -> {
                key = material.stack().what();
                delivered += amount;
            }
            default -> {
            }
        }
    }

    public void beginDelivery() {
        delivered = 0L;
    }

    /**
     * Slot and delivered are always written, while the key is written only when set. The mode is
     * stored by its id.
     */
    public CompoundTag write(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        tag.putInt("Mode", mode.id);
        tag.putInt("Slot", slot);
        tag.putLong("Delivered", delivered);
        if (key != null) tag.put("Key", key.toTagGeneric(registries));
        return tag;
    }

    public static Pp2mpPortAssignment read(CompoundTag tag, HolderLookup.Provider registries) {
        var assignment = new Pp2mpPortAssignment(OutputPortMode.null2defaultOf(tag.getInt("Mode")));
        // A missing Slot falls back to -1 (unlocked) rather than getInt's 0, which would lock the
        // port to slot 0.
        assignment.slot = tag.contains("Slot") ? tag.getInt("Slot") : -1;
        // A negative stored total is clamped to 0 so the SINGLE limit arithmetic starts from a
        // valid count.
        assignment.delivered = Math.max(0L, tag.getLong("Delivered"));
        assignment.key = tag.contains("Key") ? AEKey.fromTagGeneric(registries, tag.getCompound("Key")) : null;
        return assignment;
    }

    public OutputPortMode getMode() { return this.mode; }
    public int getSlot() { return this.slot; }
    public AEKey getKey() { return this.key; }
    public long getDelivered() { return this.delivered; }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof final Pp2mpPortAssignment other)) return false;
        if (this.getSlot() != other.getSlot()) return false;
        if (this.getDelivered() != other.getDelivered()) return false;
        final Object this$mode = this.getMode();
        final Object other$mode = other.getMode();
        if (this$mode == null ? other$mode != null : !this$mode.equals(other$mode)) return false;
        final Object this$key = this.getKey();
        final Object other$key = other.getKey();
        if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getSlot();
        final long $delivered = this.getDelivered();
        // Folds the high and low halves of the long into the int hash.
        result = result * PRIME + (int) ($delivered >>> 32 ^ $delivered);
        final Object $mode = this.getMode();
        result = result * PRIME + ($mode == null ? 43 : $mode.hashCode());
        final Object $key = this.getKey();
        result = result * PRIME + ($key == null ? 43 : $key.hashCode());
        return result;
    }
}
