/*
 * Adapts the intake logic to the grid tick scheduler, passing each call's elapsed tick count to
 * the logic.
 */
package org.evbevex.part.resource_intake;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;

public final class Pp2mpResourceIntakeTicker implements IGridTickable {
    private final Pp2mpResourceIntakePart part;

    public Pp2mpResourceIntakeTicker(Pp2mpResourceIntakePart part) {
        this.part = part;
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Requests ticks between 1 and 20 apart and starts awake rather than sleeping.
        return new TickingRequest(1, 20, false, 1);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        // When the logic reports work it asks for the fastest rate; otherwise the interval slows
        // toward the maximum.
        return part.getLogic().tick(ticksSinceLastCall) ? TickRateModulation.URGENT : TickRateModulation.SLOWER;
    }
}
