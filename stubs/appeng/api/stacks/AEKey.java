// Stand-in for AE2's appeng.api.stacks.AEKey: only the members this mod calls.
package appeng.api.stacks;

public class AEKey {
}
