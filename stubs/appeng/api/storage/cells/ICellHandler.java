// Stand-in for AE2's appeng.api.storage.cells.ICellHandler: gives the cell inventory of an item stack, or null.
package appeng.api.storage.cells;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface ICellHandler {
    @Nullable
    StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host);
}
