// Stand-in for AE2's appeng.api.implementations.menuobjects.ItemMenuHost: only the members this mod calls and overrides.
package appeng.api.implementations.menuobjects;

import appeng.menu.locator.ItemMenuHostLocator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A menu host backed by an item the player holds; the stack is found again through the locator on each access. */
public class ItemMenuHost<T extends Item> {
    private final T item;
    private final Player player;
    private final ItemMenuHostLocator locator;

    public ItemMenuHost(T item, Player player, ItemMenuHostLocator locator) {
        this.item = item;
        this.player = player;
        this.locator = locator;
    }

    public T getItem() {
        return item;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemMenuHostLocator getLocator() {
        return locator;
    }

    public ItemStack getItemStack() {
        return locator.locateItem(player);
    }

    /** Called once per tick by the menu while it is open. */
    public void tick() {
    }
}
