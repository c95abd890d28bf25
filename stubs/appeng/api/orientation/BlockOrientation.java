// Stand-in for AE2's appeng.api.orientation.BlockOrientation: only the members this mod calls.
package appeng.api.orientation;

import net.minecraft.core.Direction;

/** A front and a top direction; LEFT/RIGHT are as seen by someone looking at the front face. */
public record BlockOrientation(Direction front, Direction top) {
    public static final BlockOrientation DEFAULT = new BlockOrientation(Direction.NORTH, Direction.UP);

    public Direction getSide(RelativeSide side) {
        return switch (side) {
            case FRONT -> front;
            case BACK -> front.getOpposite();
            case TOP -> top;
            case BOTTOM -> top.getOpposite();
            case RIGHT -> cross(top, front);
            case LEFT -> cross(top, front).getOpposite();
        };
    }

    /**
     * The record accepts any front and top, even equal or opposite ones, unlike AE2's enum of only
     * the 24 valid orientations; here such a pair fails only when LEFT or RIGHT is asked for.
     */
    private static Direction cross(Direction a, Direction b) {
        int[] u = step(a);
        int[] v = step(b);
        int[] c = { u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0] };
        for (var dir : Direction.values()) {
            if (java.util.Arrays.equals(step(dir), c)) {
                return dir;
            }
        }
        throw new IllegalStateException("front and top are not perpendicular: " + a + ", " + b);
    }

    private static int[] step(Direction dir) {
        return switch (dir) {
            case DOWN -> new int[] { 0, -1, 0 };
            case UP -> new int[] { 0, 1, 0 };
            case NORTH -> new int[] { 0, 0, -1 };
            case SOUTH -> new int[] { 0, 0, 1 };
            case WEST -> new int[] { -1, 0, 0 };
            case EAST -> new int[] { 1, 0, 0 };
        };
    }
}
