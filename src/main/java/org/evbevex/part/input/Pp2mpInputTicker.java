/*
 * Schedules the input part on the grid. It starts awake and is allowed any rate between every tick
 * and the interface maximum. Each tick drains the input recovery queue and then dispatches the
 * batch task. The part sleeps once it has neither a batch task nor queued recovery.
 */
package org.evbevex.part.input;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.core.settings.TickRates;

public final class Pp2mpInputTicker implements IGridTickable {
    private final Pp2mpInputPart part;

    public Pp2mpInputTicker(Pp2mpInputPart part) {
        this.part = part;
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Both the wake flag and the batch scan are reset when the node is first scheduled, so no
        // leftover state from an earlier grid affects the first tick.
        part.getLogic().resetTickWake();
        part.getLogic().resetBatchScan();
        // Math.max guards the upper bound, so the slowest rate is at least one tick even if the
        // interface maximum is configured below 1.
        return new TickingRequest(1, Math.max(1, TickRates.Interface.getMax()), false, 1);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        part.getLogic().resetTickWake();
        // Recovery drains before the emptiness check, so a queue emptied this tick can let the
        // part sleep at once.
        boolean recovered = part.getLogic().drainInputRecovery();
        if (!part.getData().hasBatchTask() && part.getData().getInputRecovery().isEmpty()) {
            part.getLogic().resetBatchScan();
            return TickRateModulation.SLEEP;
        }
        // dispatchBatchTask is evaluated first and so runs on every non-sleeping tick. Only when
        // it reports no progress do the recovery result and needsFastBatchTick decide between
        // URGENT and SLOWER.
        return part.getLogic().dispatchBatchTask() || recovered || part.getLogic().needsFastBatchTick()
            ? TickRateModulation.URGENT
            : TickRateModulation.SLOWER;
    }
}
