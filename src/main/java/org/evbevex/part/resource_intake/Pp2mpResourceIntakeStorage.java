/*
 * Insert-only storage view that forwards every query to the intake logic. Real inserts go to
 * insertIntake, while simulated inserts and the acceptance checks go to simulateIntake.
 */
package org.evbevex.part.resource_intake;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import org.evbevex.storage.InsertOnlyStorage;

public final class Pp2mpResourceIntakeStorage extends InsertOnlyStorage {
    private final Pp2mpResourceIntakeLogic logic;

    public Pp2mpResourceIntakeStorage(Pp2mpResourceIntakeLogic logic) {
        this.logic = logic;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (mode == Actionable.SIMULATE) {
            return logic.simulateIntake(what, amount);
        }
        return logic.insertIntake(what, amount);
    }

    @Override
    public long getMaxAmount(AEKey what) {
        // Reports unlimited room for a key when a simulated insert of the largest long value would
        // accept any amount, and zero otherwise.
        return logic.simulateIntake(what, Long.MAX_VALUE) > 0 ? Long.MAX_VALUE : 0;
    }

    @Override
    public long getCapacity(AEKeyType type) {
        return Long.MAX_VALUE;
    }

    @Override
    public boolean canInsert() {
        return logic.hasResourceTargets();
    }

    @Override
    public boolean isSupportedType(AEKeyType type) {
        return logic.supportsResourceType(type);
    }

    @Override
    public boolean isAllowedIn(int slot, AEKey key) {
        // Accepts a key for a slot only if a one-unit simulated intake succeeds, and rejects a
        // null key.
        return key != null && logic.simulateIntake(key, 1) > 0;
    }
}
