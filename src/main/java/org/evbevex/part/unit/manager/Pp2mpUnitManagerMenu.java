/*
 * Menu for the unit manager part that links client controls to server-side changes. Client-side
 * methods only send named actions. Handlers registered in the constructor run on the server and
 * change the part's data, open the provider filter menu, or reset the task state through the
 * part's logic. Getters read the part's data directly for display.
 */
package org.evbevex.part.unit.manager;

import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocators;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.evbevex.core.part.UnitConfig;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;

public final class Pp2mpUnitManagerMenu extends AEBaseMenu {

    /**
     * The menu title is taken from the part item's description.
     */
    public static final MenuType<Pp2mpUnitManagerMenu> TYPE = MenuTypeBuilder
            .create(Pp2mpUnitManagerMenu::new, Pp2mpUnitManagerPart.class)
            .withMenuTitle(part -> part.getPartItem().asItem().getDescription())
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_unit_manager"));

    private static final String OPEN_PROVIDER_FILTER = "OpenProviderFilter";

    private static final String RESET_TASK_STATE = "ResetTaskState";

    private final Pp2mpUnitManagerPart part;

    public Pp2mpUnitManagerMenu(int id, Inventory playerInventory, Pp2mpUnitManagerPart part) {
        super(TYPE, id, playerInventory, part);
        this.part = part;
        this.registerClientAction(OPEN_PROVIDER_FILTER, () -> {
            if (isServerSide()) {
                MenuOpener.open(Pp2mpProviderFilterMenu.TYPE, this.getPlayer(), MenuLocators.forPart(this.part));
            }
        });
        // The handler checks that sync is off, the same condition update itself checks, so an
        // explicit config is ignored while sync is on.
        this.registerClientAction("UnitConfig", UnitConfig.class, (config) -> {
            if (isServerSide()) {
                if (!this.part.getData().isSyncEnabled()) {
                    this.part.getData().update(config);
                }
            }
        });
        this.registerClientAction("UnitManagerSyncedEnabled", Boolean.class, (sync) -> {
            if (isServerSide()) {
                // Wrapping the setter in update saves the toggle and marks it for update. The part
                // then refreshes its config event registration for the new mode.
                this.part.getData().update(() -> this.part.getData().setSyncEnabled(sync));
                this.part.refreshConfigEventRegister();
            }
        });
        this.registerClientAction(RESET_TASK_STATE, () -> {
            if (isServerSide()) {
                // Resetting is handed to the part's logic rather than done on the data here.
                this.part.getLogic().resetTaskState();
            }
        });
    }

    public void openProviderFilter() {
        this.sendClientAction(OPEN_PROVIDER_FILTER);
    }

    public boolean isSyncSwitch() {
        return this.part.getData().isSyncEnabled();
    }

    public UnitConfig getConfig() {
        return this.part.getData().getConfig();
    }

    public void configChange(UnitConfig config) {
        this.sendClientAction("UnitConfig", config);
    }

    public void switchChange(boolean synced) {
        this.sendClientAction("UnitManagerSyncedEnabled", synced);
    }

    public void resetTaskState() {
        this.sendClientAction(RESET_TASK_STATE);
    }

    public Pp2mpUnitManagerPart getPart() { return this.part; }

}
