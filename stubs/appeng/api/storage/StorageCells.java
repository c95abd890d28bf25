// Stand-in for AE2's appeng.api.storage.StorageCells: registered cell handlers, AE2's basic cell handler first, find cell inventories.
package appeng.api.storage;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.me.cells.BasicCellHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new CopyOnWriteArrayList<>(List.of(BasicCellHandler.INSTANCE));

    private StorageCells() {
    }

    public static void addCellHandler(ICellHandler handler) {
        HANDLERS.add(handler);
    }

    @Nullable
    public static StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        for (var handler : HANDLERS) {
            var cell = handler.getCellInventory(stack, host);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }
}
