// Stand-in for AE2's appeng.helpers.IPriorityHost: only the members this mod calls and implements.
package appeng.helpers;

import appeng.menu.ISubMenu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface IPriorityHost {
    int getPriority();

    void setPriority(int newValue);

    /** Reopens the host's own menu after the priority sub-menu. */
    void returnToMainMenu(Player player, ISubMenu subMenu);

    ItemStack getMainMenuIcon();
}
