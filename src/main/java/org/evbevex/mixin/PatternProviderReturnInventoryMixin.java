/*
 * Adds a bulk insert and an immediate flush request to the pattern provider return inventory. The
 * owning provider logic installs both handlers; until then, bulk inserts return zero and flush
 * requests do nothing. During a bulk insert, the inventory's own injectingIntoNetwork flag is
 * reused as a re-entrancy guard.
 */
package org.evbevex.mixin;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.helpers.patternprovider.PatternProviderReturnInventory;

import org.evbevex.integration.BulkPatternProviderReturnInventory;
import org.evbevex.integration.ImmediatePatternProviderReturnInventory;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(PatternProviderReturnInventory.class)
public abstract class PatternProviderReturnInventoryMixin implements
        ImmediatePatternProviderReturnInventory,
        BulkPatternProviderReturnInventory {

    @Shadow
    private boolean injectingIntoNetwork;

    @Unique
    @Nullable
    private Runnable ae2bc$immediateFlushHandler;

    @Unique
    @Nullable
    private BulkPatternProviderReturnInventory.Handler ae2bc$bulkReturnHandler;

    @Override
    public void ae2bc$setBulkReturnHandler(BulkPatternProviderReturnInventory.Handler handler) {
        this.ae2bc$bulkReturnHandler = handler;
    }

    @Override
    public long ae2bc$insertBulk(AEKey what, long amount, Actionable mode) {
        // Returns zero while an injection is already running, before a handler is installed, or
        // for an amount of zero or less.
        if (this.injectingIntoNetwork || this.ae2bc$bulkReturnHandler == null || amount <= 0L) {
            return 0L;
        }

        // Raising the inventory's own flag while the handler runs makes any nested bulk call fail
        // the first check and return zero.
        this.injectingIntoNetwork = true;
        try {
            // Clamped here as well, so a handler result of -5 becomes 0 and a result above amount
            // becomes amount.
            return Math.clamp(this.ae2bc$bulkReturnHandler.insert(what, amount, mode), 0L, amount);
        } finally {
            this.injectingIntoNetwork = false;
        }
    }

    @Override
    public void ae2bc$setImmediateFlushHandler(Runnable handler) {
        this.ae2bc$immediateFlushHandler = handler;
    }

    @Override
    public void ae2bc$requestImmediateFlush() {
        PatternProviderReturnInventory self = (PatternProviderReturnInventory) (Object) this;
        // An empty inventory has nothing to flush, and without an installed handler the request is
        // dropped.
        if (self.isEmpty() || this.ae2bc$immediateFlushHandler == null) {
            return;
        }

        this.ae2bc$immediateFlushHandler.run();
    }
}
