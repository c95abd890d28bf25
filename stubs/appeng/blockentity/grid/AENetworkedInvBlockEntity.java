// Stand-in for AE2's appeng.blockentity.grid.AENetworkedInvBlockEntity: only the members this mod calls.
package appeng.blockentity.grid;

public class AENetworkedInvBlockEntity {
}
