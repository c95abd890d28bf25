// Stand-in for AE2's appeng.api.storage.cells.StorageCell: only the members this mod calls.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

public interface StorageCell extends MEStorage {
    CellState getStatus();

    /** Writes the cell's contents back to its item. */
    void persist();
}
