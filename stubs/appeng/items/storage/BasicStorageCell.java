// Stand-in for AE2's appeng.items.storage.BasicStorageCell: an item storage cell with a capacity and a type limit.
package appeng.items.storage;

import net.minecraft.world.item.Item;

public class BasicStorageCell extends Item {
    /**
     * A plain item count; AE2 cells count bytes, eight items each.
     */
    private final long capacity;
    private final int maxTypes;

    /** Capacity counts stored items; each distinct item is one type. */
    public BasicStorageCell(Properties properties, long capacity, int maxTypes) {
        super(properties);
        this.capacity = capacity;
        this.maxTypes = maxTypes;
    }

    public long getCapacity() {
        return capacity;
    }

    public int getMaxTypes() {
        return maxTypes;
    }
}
