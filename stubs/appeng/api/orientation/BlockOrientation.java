// Stand-in for AE2's appeng.api.orientation.BlockOrientation: only the members this mod calls.
package appeng.api.orientation;

public class BlockOrientation {
}
