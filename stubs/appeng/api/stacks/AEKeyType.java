// Stand-in for AE2's appeng.api.stacks.AEKeyType: only the members this mod calls.
package appeng.api.stacks;

public class AEKeyType {
}
