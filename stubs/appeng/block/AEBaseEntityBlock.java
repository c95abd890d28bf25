// Stand-in for AE2's appeng.block.AEBaseEntityBlock: only the members this mod calls.
package appeng.block;

public class AEBaseEntityBlock {
}
