/*
 * Settings screen for a resource intake part. The client calls the setters, which send named
 * client actions. The handlers registered in the constructor then write the value into the part's
 * data on the server side. Getters read that same data object directly, so the client sees a value
 * only after the part's data has been synced. Changing active pull, extraction interval or
 * extraction quantity also resets the logic's pull cooldown, but a distribution mode change does
 * not. One further action opens the provider filter menu for the same part.
 */
package org.evbevex.part.resource_intake;

import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocators;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;

public final class Pp2mpResourceIntakeMenu extends AEBaseMenu {
    /**
     * Menu type bound to the intake part class. Its title comes from the part item's description,
     * and it is built unregistered under the ae2_batchcraft namespace.
     */
    public static final MenuType<Pp2mpResourceIntakeMenu> TYPE = MenuTypeBuilder.create(Pp2mpResourceIntakeMenu::new,
                    Pp2mpResourceIntakePart.class)
            .withMenuTitle(part -> part.getPartItem().asItem().getDescription())
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_resource_intake"));
    /**
     * These action names link each send call below to its handler in the constructor, so a send
     * and its registration must use the same constant.
     */
    private static final String SET_ACTIVE_PULL = "SetActivePull";
    private static final String SET_DISTRIBUTION = "SetDistribution";
    private static final String SET_EXTRACTION_INTERVAL = "SetExtractionInterval";
    private static final String SET_EXTRACTION_QUANTITY = "SetExtractionQuantity";
    private static final String OPEN_PROVIDER_FILTER = "OpenProviderFilter";

    private final Pp2mpResourceIntakePart part;

    public Pp2mpResourceIntakeMenu(int id, Inventory playerInventory, Pp2mpResourceIntakePart part) {
        super(TYPE, id, playerInventory, part);
        this.part = part;
        registerClientAction(SET_ACTIVE_PULL, Boolean.class, active -> {
            // Handlers act only on the server and ignore a null payload, so a missing value leaves
            // the stored setting unchanged.
            if (isServerSide() && active != null) {
                this.part.getData().setActivePull(active);
                this.part.getLogic().resetPullCooldown();
            }
        });
        registerClientAction(SET_DISTRIBUTION, Integer.class, mode -> {
            if (isServerSide() && mode != null) {
                this.part.getData().setDistributionMode(mode);
            }
        });
        registerClientAction(SET_EXTRACTION_INTERVAL, Integer.class, interval -> {
            if (isServerSide() && interval != null) {
                this.part.getData().setExtractionInterval(interval);
                this.part.getLogic().resetPullCooldown();
            }
        });
        registerClientAction(SET_EXTRACTION_QUANTITY, Integer.class, quantity -> {
            if (isServerSide() && quantity != null) {
                this.part.getData().setExtractionQuantity(quantity);
                this.part.getLogic().resetPullCooldown();
            }
        });
        registerClientAction(OPEN_PROVIDER_FILTER, () -> {
            if (isServerSide()) {
                // Opens the filter menu located on this same part, so the filter edits the data of
                // the part this menu belongs to.
                MenuOpener.open(Pp2mpProviderFilterMenu.TYPE, getPlayer(), MenuLocators.forPart(this.part));
            }
        });
    }

    /**
     * Client-side entry points: each one only sends an action and relies on the server handler to
     * change the data.
     */
    public void openProviderFilter() {
        sendClientAction(OPEN_PROVIDER_FILTER);
    }

    public boolean isActivePull() {
        return part.getData().isActivePull();
    }

    public void setActivePull(boolean active) {
        sendClientAction(SET_ACTIVE_PULL, active);
    }

    public int getDistributionMode() {
        return part.getData().getDistributionMode();
    }

    public int getExtractionInterval() {
        return part.getData().getExtractionParam().getInterval();
    }

    public void setExtractionInterval(int interval) {
        sendClientAction(SET_EXTRACTION_INTERVAL, interval);
    }

    public int getExtractionQuantity() {
        return part.getData().getExtractionParam().getQuantity();
    }

    public void setExtractionQuantity(int quantity) {
        sendClientAction(SET_EXTRACTION_QUANTITY, quantity);
    }

    public void setDistributionMode(int mode) {
        sendClientAction(SET_DISTRIBUTION, mode);
    }
}
