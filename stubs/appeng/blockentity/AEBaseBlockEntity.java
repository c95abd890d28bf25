// Stand-in for AE2's appeng.blockentity.AEBaseBlockEntity: only the members this mod calls.
package appeng.blockentity;

public class AEBaseBlockEntity {
}
