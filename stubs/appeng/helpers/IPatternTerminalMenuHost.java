// Stand-in for AE2's appeng.helpers.IPatternTerminalMenuHost: only the members this mod calls and implements.
package appeng.helpers;

import appeng.api.storage.ILinkStatus;
import appeng.api.storage.MEStorage;
import appeng.api.util.IConfigurableObject;
import appeng.menu.ISubMenu;
import appeng.parts.encoding.PatternEncodingLogic;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface IPatternTerminalMenuHost extends IConfigurableObject {
    PatternEncodingLogic getLogic();

    @Nullable
    MEStorage getInventory();

    ILinkStatus getLinkStatus();

    void returnToMainMenu(Player player, ISubMenu subMenu);

    ItemStack getMainMenuIcon();
}
