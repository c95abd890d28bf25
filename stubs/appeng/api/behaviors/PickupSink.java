// Stand-in for AE2's appeng.api.behaviors.PickupSink: only the members this mod calls.
package appeng.api.behaviors;

public class PickupSink {
}
