/*
 * Holds at most one batch id awaiting acknowledgement and saves it under a single key. remember
 * accepts the same id again but throws for a different one while one is pending. acknowledge
 * clears the id only when it matches. writeToNBT removes the key when nothing is pending, so a
 * reused tag keeps no stale id.
 */
package org.evbevex.part.task;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpTaskReceipt {
    private static final String PENDING_RECEIPT = "PendingBatchReceipt";

    @Nullable
    private UUID pending;

    public boolean isPending() {
        return pending != null;
    }

    public boolean matches(UUID id) {
        return id != null && id.equals(pending);
    }

    public void remember(UUID id) {
        if (pending != null && !pending.equals(id))
            throw new IllegalStateException("Previous batch receipt is not acknowledged");
        pending = id;
    }

    public void acknowledge(UUID id) {
        if (matches(id))
            pending = null;
    }

    public void writeToNBT(CompoundTag data) {
        if (pending == null)
            data.remove(PENDING_RECEIPT);
        else
            data.putUUID(PENDING_RECEIPT, pending);
    }

    public void readFromNBT(CompoundTag data) {
        pending = data.hasUUID(PENDING_RECEIPT) ? data.getUUID(PENDING_RECEIPT) : null;
    }
}
