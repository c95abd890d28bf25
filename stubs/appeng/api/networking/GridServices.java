// Stand-in for AE2's appeng.api.networking.GridServices: only the members this mod calls.
package appeng.api.networking;

public class GridServices {
}
