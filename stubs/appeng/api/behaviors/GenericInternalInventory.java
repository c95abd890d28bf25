// Stand-in for AE2's appeng.api.behaviors.GenericInternalInventory: only the members this mod calls.
package appeng.api.behaviors;

public class GenericInternalInventory {
}
