// Stand-in for AE2's appeng.items.contents.StackDependentSupplier: only the members this mod calls.
package appeng.items.contents;

public class StackDependentSupplier {
}
