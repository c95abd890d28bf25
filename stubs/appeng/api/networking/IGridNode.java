// Stand-in for AE2's appeng.api.networking.IGridNode: only the members this mod calls.
package appeng.api.networking;

public class IGridNode {
}
