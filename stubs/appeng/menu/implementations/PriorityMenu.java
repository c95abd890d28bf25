// Stand-in for AE2's appeng.menu.implementations.PriorityMenu: only the members this mod calls.
package appeng.menu.implementations;

import appeng.core.AppEng;
import appeng.helpers.IPriorityHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class PriorityMenu extends AEBaseMenu implements ISubMenu {
    public static final MenuType<PriorityMenu> TYPE = MenuTypeBuilder.create(PriorityMenu::new, IPriorityHost.class)
            .build(AppEng.makeId("priority"));

    private static final String ACTION_SET_PRIORITY = "setPriority";
    private final IPriorityHost host;

    public PriorityMenu(MenuType<?> menuType, int id, Inventory playerInventory, IPriorityHost host) {
        super(menuType, id, playerInventory, host);
        this.host = host;
        registerClientAction(ACTION_SET_PRIORITY, Integer.class, this::setPriority);
    }

    /**
     * Unlike AE2's PriorityMenu, this stub keeps no synced copy of the priority, so every call is
     * forwarded or applied, even one that repeats the current value.
     */
    public void setPriority(int newValue) {
        if (isClientSide()) {
            sendClientAction(ACTION_SET_PRIORITY, newValue);
            return;
        }
        host.setPriority(newValue);
    }

    @Override
    public IPriorityHost getHost() {
        return host;
    }
}
