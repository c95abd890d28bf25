/*
 * Defines the settings menu of the output part. The client-side methods send named actions, and
 * the handlers registered in the constructor apply them only on the server. A config edit updates
 * part data and wakes the product extractor, and the sync switch updates data, then refreshes the
 * config registration. The remaining two actions reset task state or open the provider filter menu
 * for the same part.
 */
package org.evbevex.part.output;

import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocators;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.evbevex.core.part.OutputConfig;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;

public final class Pp2mpOutputMenu extends AEBaseMenu {
    /**
     * The title comes from the part item's description; the type is built unregistered under
     * pp2mp_output in the ae2_batchcraft namespace.
     */
    public static final MenuType<Pp2mpOutputMenu> TYPE = MenuTypeBuilder.create(Pp2mpOutputMenu::new, Pp2mpOutputPart.class)
            .withMenuTitle(part -> part.getPartItem().asItem().getDescription())
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_output"));

    private static final String RESET_TASK_STATE = "ResetTaskState";
    private static final String OPEN_PROVIDER_FILTER = "OpenProviderFilter";

    private final Pp2mpOutputPart part;

    public Pp2mpOutputMenu(int id, Inventory playerInventory, Pp2mpOutputPart part) {
        super(TYPE, id, playerInventory, part);
        this.part = part;

        registerClientAction("OutputConfig", OutputConfig.class, (config) -> {
            if (this.isServerSide()) {
                this.part.getData().update(config);
                part.wakeProductExtractor();
            }
        });
        registerClientAction("OutputSyncedEnabled", Boolean.class, (synced) -> {
            if (this.isServerSide()) {
                // The switch is set inside data.update, and only then is the config registration
                // refreshed, so the refresh sees the new value.
                this.part.getData().update(() -> this.part.getData().setConfigSyncSwitch(synced));
                this.part.refreshConfigRegister();
            }
        });
        registerClientAction(RESET_TASK_STATE, () -> {
            if (this.isServerSide()) {
                this.part.getLogic().resetTaskState();
            }
        });
        registerClientAction(OPEN_PROVIDER_FILTER, () -> {
            if (this.isServerSide()) {
                // Opens the filter menu located at this same part for the player who sent the
                // action.
                MenuOpener.open(Pp2mpProviderFilterMenu.TYPE, this.getPlayer(), MenuLocators.forPart(this.part));
            }
        });
    }

    public boolean isSyncSwitch() {
        return this.part.getData().isConfigSyncSwitch();
    }

    public OutputConfig getConfig() {
        return this.part.getData().getConfig();
    }

    /**
     * Client-side entry points: each one only sends the matching named action to the server
     * handler registered in the constructor.
     */
    public void configChange(OutputConfig config) {
        this.sendClientAction("OutputConfig", config);
    }

    public void switchChange(boolean synced) {
        this.sendClientAction("OutputSyncedEnabled", synced);
    }

    public void resetTaskState() {
        this.sendClientAction(RESET_TASK_STATE);
    }

    public void openProviderFilter() {
        this.sendClientAction(OPEN_PROVIDER_FILTER);
    }

    public Pp2mpOutputPart getPart() {
        return this.part;
    }
}
