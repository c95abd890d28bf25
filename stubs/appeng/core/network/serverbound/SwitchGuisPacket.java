// Stand-in for AE2's appeng.core.network.serverbound.SwitchGuisPacket: the server opens a sub-menu on the open menu's host.
package appeng.core.network.serverbound;

import appeng.core.AppEng;
import appeng.core.network.ServerboundPacket;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;

public record SwitchGuisPacket(MenuType<?> newGui) implements ServerboundPacket {
    public static final CustomPacketPayload.Type<SwitchGuisPacket> TYPE = new CustomPacketPayload.Type<>(
            AppEng.makeId("switch_guis"));

    public static SwitchGuisPacket openSubMenu(MenuType<?> menuType) {
        return new SwitchGuisPacket(menuType);
    }

    @Override
    public void handleOnServer(ServerPlayer player) {
        if (player.containerMenu instanceof AEBaseMenu menu && menu.getLocator() != null) {
            MenuOpener.open(newGui, player, menu.getLocator());
        }
    }

    @Override
    public CustomPacketPayload.Type<SwitchGuisPacket> type() {
        return TYPE;
    }
}
