// Stand-in for AE2's appeng.api.behaviors.PickupSink: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public interface PickupSink {
    long insert(AEKey what, long amount, Actionable mode);
}
