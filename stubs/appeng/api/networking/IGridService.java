// Stand-in for AE2's appeng.api.networking.IGridService: marker for a per-grid service.
package appeng.api.networking;

public interface IGridService {
}
