// Stand-in for AE2's appeng.api.networking.ticking.ITickManager: only the members this mod calls.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface ITickManager {
    /** Ticks the node's tickable on the next grid tick; false if the node has none here. */
    boolean alertDevice(IGridNode node);

    boolean sleepDevice(IGridNode node);

    boolean wakeDevice(IGridNode node);
}
