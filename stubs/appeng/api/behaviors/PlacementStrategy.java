// Stand-in for AE2's appeng.api.behaviors.PlacementStrategy: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public interface PlacementStrategy {
    /** Returns the amount placed (or that would be, on SIMULATE). */
    long placeInWorld(AEKey what, long amount, Actionable type, boolean placeAsEntity);

    static PlacementStrategy noop() {
        return (what, amount, type, placeAsEntity) -> 0;
    }
}
