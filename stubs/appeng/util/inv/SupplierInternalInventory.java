// Stand-in for AE2's appeng.util.inv.SupplierInternalInventory: only the members this mod calls.
package appeng.util.inv;

public class SupplierInternalInventory {
}
