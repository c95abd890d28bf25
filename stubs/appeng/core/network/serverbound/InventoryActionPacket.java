// Stand-in for AE2's appeng.core.network.serverbound.InventoryActionPacket: only the members this mod calls.
package appeng.core.network.serverbound;

import appeng.core.AppEng;
import appeng.core.network.ServerboundPacket;
import appeng.helpers.InventoryAction;
import appeng.menu.AEBaseMenu;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** A slot action with an item, as a client sends it when it sets a filter slot. */
public record InventoryActionPacket(InventoryAction action, int slot, ItemStack stack) implements ServerboundPacket {
    public static final CustomPacketPayload.Type<InventoryActionPacket> TYPE = new CustomPacketPayload.Type<>(
            AppEng.makeId("inventory_action"));

    @Override
    public void handleOnServer(ServerPlayer player) {
        // SET_FILTER is the only action the stand-in knows.
        if (player.containerMenu instanceof AEBaseMenu menu) {
            menu.setFilter(slot, stack);
        }
    }

    @Override
    public CustomPacketPayload.Type<InventoryActionPacket> type() {
        return TYPE;
    }
}
