// Stand-in for AE2's appeng.menu.slot.RestrictedInputSlot: a slot for one kind of item that can be locked against edits.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import appeng.api.storage.StorageCells;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class RestrictedInputSlot extends AppEngSlot {
    private final PlacableItemType which;
    private boolean allowEdit = true;

    public RestrictedInputSlot(PlacableItemType which, InternalInventory inventory, int invSlot) {
        super(inventory, invSlot);
        this.which = which;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Upgrade and pattern slots rely on their inventory's own filter; cells must be readable cells.
        return allowEdit && super.mayPlace(stack)
                && (which != PlacableItemType.STORAGE_CELLS || StorageCells.getCellInventory(stack, null) != null);
    }

    @Override
    public boolean mayPickup(Player player) {
        return allowEdit && super.mayPickup(player);
    }

    public enum PlacableItemType {
        UPGRADES,
        STORAGE_CELLS,
        BLANK_PATTERN,
        ENCODED_PATTERN;

        /** Background icon id of the slot; nothing renders it here. */
        public final String icon = name().toLowerCase(java.util.Locale.ROOT);
    }
}
