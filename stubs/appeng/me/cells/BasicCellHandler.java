// Stand-in for AE2's appeng.me.cells.BasicCellHandler: the cell inventory of a basic storage cell item.
package appeng.me.cells;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.items.storage.BasicStorageCell;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class BasicCellHandler implements ICellHandler {
    public static final BasicCellHandler INSTANCE = new BasicCellHandler();

    @Override
    public @Nullable BasicCellInventory getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        // Only BasicStorageCell items give an inventory here; AE2 takes any IBasicCellItem.
        return stack.getItem() instanceof BasicStorageCell cell ? new BasicCellInventory(cell, stack, host) : null;
    }
}
