// Stand-in for AE2's appeng.helpers.WirelessTerminalMenuHost: only the members this mod calls and overrides.
package appeng.helpers;

import java.util.function.BiConsumer;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionHost;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.MEStorage;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.menu.ISubMenu;
import appeng.menu.ISubMenuHost;
import appeng.menu.locator.ItemMenuHostLocator;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Menu host of a wireless item: reaches the linked grid and draws power from the item. */
public class WirelessTerminalMenuHost<T extends WirelessTerminalItem> extends ItemMenuHost<T>
        implements IActionHost, IEnergySource, ISubMenuHost {
    private final BiConsumer<Player, ISubMenu> returnToMainMenu;

    public WirelessTerminalMenuHost(T item, Player player, ItemMenuHostLocator locator,
            BiConsumer<Player, ISubMenu> returnToMainMenu) {
        super(item, player, locator);
        this.returnToMainMenu = returnToMainMenu;
    }

    @Override
    public @Nullable IGridNode getActionableNode() {
        return getItem().getLinkedNode(getItemStack(), getPlayer().level());
    }

    public @Nullable MEStorage getInventory() {
        var node = getActionableNode();
        return node == null || node.getGrid() == null ? null : node.getGrid().getStorageService().getInventory();
    }

    /** Disconnected says why: the item is not linked, or the linked grid is out of reach or unpowered. */
    public ILinkStatus getLinkStatus() {
        if (getItem().getLinkedPosition(getItemStack()) == null) {
            return ILinkStatus.ofDisconnected(Component.translatable("gui.ae2.wireless.not_linked"));
        }
        var node = getActionableNode();
        if (node == null || node.getGrid() == null) {
            return ILinkStatus.ofDisconnected(Component.translatable("gui.ae2.wireless.unreachable"));
        }
        return node.isActive() ? ILinkStatus.ofConnected()
                : ILinkStatus.ofDisconnected(Component.translatable("gui.ae2.wireless.unpowered"));
    }

    /** The multiplier is ignored: the stand-in has no power configuration (CONFIG = 1). */
    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        return getItem().extractAEPower(getItemStack(), amount, mode);
    }

    @Override
    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        returnToMainMenu.accept(player, subMenu);
    }

    @Override
    public ItemStack getMainMenuIcon() {
        return getItemStack();
    }
}
