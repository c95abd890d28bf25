// Stand-in for AE2's appeng.api.storage.StorageCells: finds cell inventories through AE2's basic cell handler, the only one registered.
package appeng.api.storage;

import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.me.cells.BasicCellHandler;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class StorageCells {
    private StorageCells() {
    }

    @Nullable
    public static StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        // AE2 instead tries every handler registered through addCellHandler.
        return BasicCellHandler.INSTANCE.getCellInventory(stack, host);
    }
}
