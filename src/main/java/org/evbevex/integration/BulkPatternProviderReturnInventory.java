/*
 * Declares a hook for installing a Handler and a bulk insert that takes a key, a long amount and
 * an Actionable mode and returns a long.
 */
package org.evbevex.integration;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public interface BulkPatternProviderReturnInventory {
    void ae2bc$setBulkReturnHandler(Handler handler);

    long ae2bc$insertBulk(AEKey what, long amount, Actionable mode);

    @FunctionalInterface
    interface Handler {
        long insert(AEKey what, long amount, Actionable mode);
    }
}
