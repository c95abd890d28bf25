/*
 * Page with an on/off pair for picking up broken units. Each button writes a new unit config that
 * keeps the output port and redstone settings, and `update` mirrors the break-pickup flag into the
 * buttons. While sync is enabled, both buttons are inactive and the current choice is shown as
 * selected.
 */
package org.evbevex.client.screen.page;

import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.client.screen.page.access.SyncAttrAccess;
import org.evbevex.client.screen.page.access.UnitAttrAccess;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.screen.Route;

public final class Pp2mpUnitBreakPage extends AbstractPp2mpPage {
    private final UnitAttrAccess unitAccess;
    private final SyncAttrAccess syncAccess;

    private SelectableAE2Button enabledButton;
    private SelectableAE2Button disabledButton;

    public Pp2mpUnitBreakPage(UnitAttrAccess unitAccess, SyncAttrAccess syncAccess) {
        super(
                Route.UNIT_BREAK,
                82,
                new FeatureComponent(Component.translatable("gui.ae2_batchcraft.page.unit.break.break_pickup.title"), 43, 74, null)
        );
        this.unitAccess = unitAccess;
        this.syncAccess = syncAccess;
    }

    @Override
    public void init(Pp2mpPageContext context) {
        super.init(context);
        if (enabledButton == null) {
            enabledButton = addSelectableButton("unit_break_pickup_enabled", Component.translatable("gui.ae2_batchcraft.enabled"), () -> {
                setBreakPickup(true);
            });
            disabledButton = addSelectableButton("unit_break_pickup_disabled", Component.translatable("gui.ae2_batchcraft.disabled"), () -> {
                setBreakPickup(false);
            });
        }
        layout();
        // Unlike the other pages, `init` refreshes the button states right away, so
        // `unitAccess.unit()` must already return a config.
        update();
    }

    private void setBreakPickup(boolean enabled) {
        // Only the break-pickup flag changes; the output port mode and redstone parameter are
        // copied from the old config.
        unitAccess.updateUnit(old -> new UnitPageConfig(enabled, old.outputPortMode(), old.redstonePortParam()));
    }

    @Override
    public void update() {
        UnitPageConfig unitConfig = unitAccess.unit();
        boolean synced = syncAccess != null && syncAccess.isSyncEnabled();
        // Unsynced, only the button that would change the setting is active, e.g. with pickup on,
        // only Disabled can be pressed.
        enabledButton.active = !synced && !unitConfig.breakPickup();
        disabledButton.active = !synced && unitConfig.breakPickup();
        enabledButton.setSelected(synced && unitConfig.breakPickup());
        disabledButton.setSelected(synced && !unitConfig.breakPickup());
    }

    @Override
    public void layout() {
        // Both buttons are created together in `init`, so either being null means `init` has not
        // run.
        if (enabledButton == null || disabledButton == null) return;
        setWidgetBounds(enabledButton, 12, 50, 71, 18);
        setWidgetBounds(disabledButton, 89, 50, 71, 18);
    }
}
