// Stand-in for AE2's appeng.block.AEBaseBlock: only the members this mod calls.
package appeng.block;

public class AEBaseBlock {
}
