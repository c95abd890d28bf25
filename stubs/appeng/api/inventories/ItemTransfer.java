// Stand-in for AE2's appeng.api.inventories.ItemTransfer: only the members this mod calls.
package appeng.api.inventories;

public class ItemTransfer {
}
