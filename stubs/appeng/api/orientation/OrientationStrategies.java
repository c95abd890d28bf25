// Stand-in for AE2's appeng.api.orientation.OrientationStrategies: only the members this mod calls.
package appeng.api.orientation;

public final class OrientationStrategies {
    // The stand-in blocks carry no facing/spin state, so every block keeps the default orientation.
    private static final IOrientationStrategy FULL = state -> BlockOrientation.DEFAULT;

    private OrientationStrategies() {
    }

    public static IOrientationStrategy full() {
        return FULL;
    }
}
