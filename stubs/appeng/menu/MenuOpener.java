// Stand-in for AE2's appeng.menu.MenuOpener: opens a menu for a located host as the player's open container (and the connected client's own menu).
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MenuOpener {
    private static int lastContainerId;

    private MenuOpener() {
    }

    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        return open(type, player, locator, false);
    }

    /** fromSubMenu marks the menu as returned from a sub-screen, for the screen that opens on it. */
    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator, boolean fromSubMenu) {
        var factory = MenuTypeBuilder.prepare(type, player, locator);
        if (factory == null) {
            return false;
        }
        var previous = player.containerMenu;
        if (previous != null && previous != player.inventoryMenu) {
            previous.removed(player);
        }
        var menu = factory.apply(nextContainerId());
        menu.setLocator(locator);
        menu.setReturnedFromSubScreen(fromSubMenu);
        player.containerMenu = menu;
        var client = player instanceof ServerPlayer server ? PacketDistributor.clientOf(server) : null;
        if (client != null && client.level().isClientSide()) {
            // As the open-screen packet does: the connected client opens its own menu with the same id.
            var clientFactory = MenuTypeBuilder.prepareClient(type, player, client, locator);
            if (clientFactory != null) {
                var clientMenu = clientFactory.apply(menu.containerId);
                clientMenu.setLocator(locator);
                clientMenu.setReturnedFromSubScreen(fromSubMenu);
                client.containerMenu = clientMenu;
            }
        }
        menu.sendAllDataToRemote();
        return true;
    }

    public static boolean returnTo(MenuType<?> type, Player player, MenuHostLocator locator) {
        return open(type, player, locator, true);
    }

    /**
     * The counter is static, so every player's menus draw from one shared sequence of 1 to 100; in
     * vanilla each ServerPlayer keeps its own counter, which AE2's opener uses through openMenu.
     */
    private static synchronized int nextContainerId() {
        lastContainerId = lastContainerId % 100 + 1;
        return lastContainerId;
    }
}
