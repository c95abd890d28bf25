// Stand-in for AE2's appeng.api.inventories.ISegmentedInventory: only the members this mod calls.
package appeng.api.inventories;

public class ISegmentedInventory {
}
