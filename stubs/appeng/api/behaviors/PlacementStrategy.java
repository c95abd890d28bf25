// Stand-in for AE2's appeng.api.behaviors.PlacementStrategy: only the members this mod calls.
package appeng.api.behaviors;

public class PlacementStrategy {
}
