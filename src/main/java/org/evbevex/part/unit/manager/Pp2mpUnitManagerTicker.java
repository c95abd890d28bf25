/*
 * A grid tick service that forwards each tick, with the ticks elapsed, to the manager logic and
 * resets the logic's wake state whenever the ticking request is read.
 */
package org.evbevex.part.unit.manager;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;

public class Pp2mpUnitManagerTicker implements IGridTickable {
    private final Pp2mpUnitManagerLogic logic;

    public Pp2mpUnitManagerTicker(Pp2mpUnitManagerLogic logic) {
        this.logic = logic;
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        logic.resetTickWake();
        // Rate bounded between 1 and 20 ticks, not sleeping initially, starting at 1.
        return new TickingRequest(1, 20, false, 1);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        return logic.tick(ticksSinceLastCall);
    }
}
