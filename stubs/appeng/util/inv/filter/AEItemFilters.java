// Stand-in for AE2's appeng.util.inv.filter.AEItemFilters: only the members this mod calls.
package appeng.util.inv.filter;

import appeng.api.inventories.InternalInventory;
import net.minecraft.world.item.ItemStack;

public final class AEItemFilters {
    public static final IAEItemFilter INSERT_ONLY = new IAEItemFilter() {
        @Override
        public boolean allowExtract(InternalInventory inv, int slot, int amount) {
            return false;
        }
    };
    public static final IAEItemFilter EXTRACT_ONLY = new IAEItemFilter() {
        @Override
        public boolean allowInsert(InternalInventory inv, int slot, ItemStack stack) {
            return false;
        }
    };

    private AEItemFilters() {
    }
}
