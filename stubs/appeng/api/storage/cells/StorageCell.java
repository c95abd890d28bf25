// Stand-in for AE2's appeng.api.storage.cells.StorageCell: only the members this mod calls.
package appeng.api.storage.cells;

public class StorageCell {
}
