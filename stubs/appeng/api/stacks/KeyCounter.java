// Stand-in for AE2's appeng.api.stacks.KeyCounter: only the members this mod calls.
package appeng.api.stacks;

public class KeyCounter {
}
