// Stand-in for AE2's appeng.core.definitions.AEBlocks: only the members this mod calls.
package appeng.core.definitions;

public class AEBlocks {
}
