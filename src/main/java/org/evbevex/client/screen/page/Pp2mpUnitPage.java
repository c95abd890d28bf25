/*
 * Shows output-port mode buttons for a unit config and writes the chosen mode back through
 * UnitAttrAccess. init builds the buttons once, then lays them out and refreshes them. update
 * passes the current mode and the sync flag to every button. A click goes through selectMode,
 * which replaces only the output mode in the config.
 */
package org.evbevex.client.screen.page;

import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.client.screen.component.OutputPortModeButton;
import org.evbevex.client.screen.page.access.SyncAttrAccess;
import org.evbevex.client.screen.page.access.UnitAttrAccess;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.screen.Route;
import org.evbevex.core.unit.OutputPortMode;

public final class Pp2mpUnitPage extends AbstractPp2mpPage {
    
    private final UnitAttrAccess unitAccess;
    private final SyncAttrAccess syncAccess;
    /**
     * Slots are filled by each mode's id, so every OutputPortMode id must lie in 0 to 3.
     */
    private final OutputPortModeButton[] modeButtons = new OutputPortModeButton[4];
    
    public Pp2mpUnitPage(UnitAttrAccess unitAccess, SyncAttrAccess syncAccess) {
        super(Route.UNIT, 102,
                new FeatureComponent(
                        Component.translatable("gui.ae2_batchcraft.page.unit.feeding_mode.title"),
                        43, 94, null));
        this.unitAccess = unitAccess;
        this.syncAccess = syncAccess;
    }
    
    @Override
    public void init(Pp2mpPageContext context) {
        super.init(context);
        // init can run again on the same page; checking the first slot keeps the buttons from
        // being created twice.
        if (modeButtons[0] == null) {
            for (OutputPortMode mode : OutputPortMode.values()) {
                OutputPortModeButton button = new OutputPortModeButton(mode, this::selectMode);
                modeButtons[mode.id] = addWidget(button.widgetId(), button, OutputPortModeButton.class);
            }
        }
        this.layout();
        this.update();
    }
    
    private void selectMode(OutputPortMode mode) {
        // Copies breakPickup and the redstone parameters from the current config so only the
        // output mode changes.
        this.unitAccess.updateUnit(old ->
                new UnitPageConfig(old.breakPickup(), mode, old.redstonePortParam()));
    }
    
    @Override
    public void update() {
        // With no sync access the page counts as not synced.
        boolean synced = this.syncAccess != null && this.syncAccess.isSyncEnabled();
        for (OutputPortModeButton button : modeButtons) {
            button.update(this.unitAccess.unit().outputPortMode(), synced);
        }
    }
    
    @Override
    public void layout() {
        // Two-column grid of mode buttons
        for (int index = 0; index < modeButtons.length; index++) {
            // Even indexes go to the left column at x 12 and odd ones to x 90; each pair moves
            // down 20, so index 3 lands at (90, 72).
            setWidgetBounds(modeButtons[index], 12 + index % 2 * 78, 52 + index / 2 * 20, 74, 18);
        }
    }
}
