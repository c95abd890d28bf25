// Stand-in for AE2's appeng.blockentity.AEBaseInvBlockEntity: only the members this mod calls.
package appeng.blockentity;

public class AEBaseInvBlockEntity {
}
