// Stand-in for AE2's appeng.blockentity.networking.CableBusBlockEntity: only the members this mod calls.
package appeng.blockentity.networking;

public class CableBusBlockEntity {
}
