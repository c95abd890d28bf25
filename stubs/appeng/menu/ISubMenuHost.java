// Stand-in for AE2's appeng.menu.ISubMenuHost: a host that a sub-menu returns to; only the members this mod implements.
package appeng.menu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface ISubMenuHost {
    /** Reopens the host's own menu after one of its sub-menus. */
    void returnToMainMenu(Player player, ISubMenu subMenu);

    ItemStack getMainMenuIcon();
}
