// Stand-in for AE2's appeng.menu.me.crafting.CraftAmountMenu: a menu holding a craft request for a key and an amount.
package appeng.menu.me.crafting;

import appeng.api.stacks.AEKey;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;
import appeng.menu.ISubMenuHost;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

/** Planning and submitting the crafting job is AE2's crafting subsystem: this menu only holds the request and goes back. */
public class CraftAmountMenu extends AEBaseMenu implements ISubMenu {
    private static final MenuType<CraftAmountMenu> TYPE = MenuTypeBuilder
            .create(CraftAmountMenu::new, ISubMenuHost.class)
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2", "craft_amount"));

    @Nullable
    private AEKey whatToCraft;
    private int initialAmount;

    private CraftAmountMenu(int id, Inventory playerInventory, ISubMenuHost host) {
        super(TYPE, id, playerInventory, host);
    }

    @Override
    public ISubMenuHost getHost() {
        return (ISubMenuHost) getTarget();
    }

    public static void open(ServerPlayer player, MenuHostLocator locator, AEKey whatToCraft, int initialAmount) {
        if (MenuOpener.open(TYPE, player, locator) && player.containerMenu instanceof CraftAmountMenu menu) {
            menu.whatToCraft = whatToCraft;
            menu.initialAmount = initialAmount;
        }
    }

    public @Nullable AEKey getWhatToCraft() {
        return whatToCraft;
    }

    public int getInitialAmount() {
        return initialAmount;
    }
}
