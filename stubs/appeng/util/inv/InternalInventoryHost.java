// Stand-in for AE2's appeng.util.inv.InternalInventoryHost: only the members this mod calls.
package appeng.util.inv;

public interface InternalInventoryHost {
    void saveChangedInventory(AppEngInternalInventory inv);

    default void onChangeInventory(AppEngInternalInventory inv, int slot) {
    }

    boolean isClientSide();
}
