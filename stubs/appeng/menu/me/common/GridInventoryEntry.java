// Stand-in for AE2's appeng.menu.me.common.GridInventoryEntry: only the members this mod calls.
package appeng.menu.me.common;

public class GridInventoryEntry {
}
