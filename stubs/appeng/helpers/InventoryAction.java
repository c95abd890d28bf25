// Stand-in for AE2's appeng.helpers.InventoryAction: only the members this mod calls.
package appeng.helpers;

public enum InventoryAction {
    /**
     * AE2's enum has many more actions; this stub defines only this one.
     */
    SET_FILTER
}
