// Stand-in for AE2's appeng.api.orientation.RelativeSide: only the members this mod calls.
package appeng.api.orientation;

public enum RelativeSide {
    FRONT,
    BACK,
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
