// Stand-in for AE2's appeng.menu.slot.FakeSlot: a marker slot; it shows a filter and never takes or gives real items.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import appeng.core.network.serverbound.InventoryActionPacket;
import appeng.helpers.InventoryAction;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class FakeSlot extends AppEngSlot {
    public FakeSlot(InternalInventory inventory, int invSlot) {
        super(inventory, invSlot);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }

    public boolean canSetFilterTo(ItemStack stack) {
        return stack.isEmpty() || super.mayPlace(stack);
    }

    /** A client menu sends the filter as the SET_FILTER inventory action; a server menu sets it right away. */
    public void setFilterTo(ItemStack stack) {
        var menu = getMenu();
        if (menu != null && menu.isClientSide()) {
            PacketDistributor.sendToServer(new InventoryActionPacket(InventoryAction.SET_FILTER, index, stack));
        } else if (menu != null) {
            menu.setFilter(index, stack);
        }
    }
}
