// Stand-in for AE2's appeng.menu.locator.ItemMenuHostLocator: locates an item (and so its menu host) held by the player.
package appeng.menu.locator;

import appeng.api.implementations.menuobjects.IMenuItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public interface ItemMenuHostLocator extends MenuHostLocator {
    ItemStack locateItem(Player player);

    /** The block the item was used on, or null when opened from the hand. */
    @Nullable
    BlockHitResult hitResult();

    @Override
    default <T> @Nullable T locate(Player player, Class<T> hostInterface) {
        return locateItem(player).getItem() instanceof IMenuItem menuItem
                ? MenuLocators.cast(menuItem.getMenuHost(player, this, hitResult()), hostInterface)
                : null;
    }
}
