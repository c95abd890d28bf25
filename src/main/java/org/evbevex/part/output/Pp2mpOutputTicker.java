/*
 * Drives an output part on the grid tick. Each tick refreshes configuration, retries task
 * completion, drains pending inputs and recovery, and then extracts products in batches of the
 * configured quantity, spaced by the configured interval. Its return value chooses how fast the
 * grid ticks it next.
 */
package org.evbevex.part.output;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.core.settings.TickRates;

import org.evbevex.storage.ProductExtractor;

public final class Pp2mpOutputTicker implements IGridTickable {
    private final Pp2mpOutputPart part;
    private int cooldown;

    public Pp2mpOutputTicker(Pp2mpOutputPart part) {
        this.part = part;
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        part.resetTickWake();
        // The minimum tick rate is 1, and the maximum is the interface maximum but never below 1;
        // the node starts awake.
        return new TickingRequest(1, Math.max(1, TickRates.Interface.getMax()), false, 1);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        part.resetTickWake();
        Pp2mpOutputData data = part.getData();
        Pp2mpOutputLogic logic = part.getLogic();
        logic.refreshConfigurations();
        logic.retryTaskCompletion();
        if (!logic.isOperational()) {
            // Resetting the cooldown lets extraction run on the first tick after the part becomes
            // operational again.
            cooldown = 0;
            return TickRateModulation.SLEEP;
        }
        boolean sent = logic.drainPendingInputs();
        boolean recovered = logic.drainTaskRecovery();
        boolean pending = !data.getPendingInputs().isEmpty()
                || data.hasRecovery()
                || data.isTaskActive() && (data.isCancelRequested() || !data.getCompletions().isEmpty());
        if (!data.isTaskActive() || data.isCancelRequested() || !data.getConfig().output().productExtraction()) {
            cooldown = 0;
            // When nothing extracts: work that is still pending with progress this tick gives
            // URGENT, pending work without progress gives SLOWER, and no work gives SLEEP.
            return pending ? sent || recovered ? TickRateModulation.URGENT : TickRateModulation.SLOWER : TickRateModulation.SLEEP;
        }

        // The cooldown drops by the elapsed ticks, so with a cooldown of 5 and 3 ticks elapsed it
        // reaches 2 and extraction waits.
        cooldown -= ticksSinceLastCall;
        if (cooldown > 0) {
            return sent || recovered ? TickRateModulation.URGENT : TickRateModulation.SAME;
        }
        ProductExtractor.Result result;
        // A result with zero moved operations gives SLOWER unless inputs were sent or recovery was
        // drained.
        if (data.hasRecovery()) {
            // Recovery must be drained before new products are extracted
            result = new ProductExtractor.Result(0, 0, true);
        } else {
            result = logic.extractProducts(data.getConfig().general().extractionParam().getQuantity());
        }
        // The interval is clamped to at least 1 tick, so extraction never repeats within the same
        // tick.
        cooldown = Math.max(1, data.getConfig().general().extractionParam().getInterval());
        return sent || recovered || result.movedOperations() > 0 ? TickRateModulation.URGENT : TickRateModulation.SLOWER;
    }
}
