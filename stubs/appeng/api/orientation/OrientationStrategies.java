// Stand-in for AE2's appeng.api.orientation.OrientationStrategies: only the members this mod calls.
package appeng.api.orientation;

public class OrientationStrategies {
}
