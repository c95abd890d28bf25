/*
 * Page with an on/off pair for product extraction. Each button replaces the output config with the
 * chosen flag, and `update` mirrors the config into the buttons. While sync is enabled, both
 * buttons are inactive and the current choice is shown as selected.
 */
package org.evbevex.client.screen.page;

import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.client.screen.page.access.OutputAttrAccess;
import org.evbevex.client.screen.page.access.SyncAttrAccess;
import org.evbevex.core.part.OutputPageConfig;
import org.evbevex.core.screen.Route;

public final class Pp2mpOutputPage extends AbstractPp2mpPage {
    private final SyncAttrAccess syncAccess;
    private final OutputAttrAccess outputAccess;

    private SelectableAE2Button enabledButton;
    private SelectableAE2Button disabledButton;

    public Pp2mpOutputPage(SyncAttrAccess syncAccess, OutputAttrAccess outputAccess) {
        super(
                Route.OUTPUT,
                82,
                new FeatureComponent(Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.title"), 43, 74, null)
        );
        this.syncAccess = syncAccess;
        this.outputAccess = outputAccess;
    }

    @Override
    public void init(Pp2mpPageContext context) {
        super.init(context);
        if (enabledButton == null) {
            enabledButton = addSelectableButton("output_extraction_enabled", Component.translatable("gui.ae2_batchcraft.enabled"), () -> {
                switchProductExtraction(true);
            });
            disabledButton = addSelectableButton("output_extraction_disabled", Component.translatable("gui.ae2_batchcraft.disabled"), () -> {
                switchProductExtraction(false);
            });
            // Initial states until the first `update`; they match a config with extraction off.
            enabledButton.active = true;
            disabledButton.active = false;
        }
        layout();
    }

    private void switchProductExtraction(boolean enabled) {
        // The new config is built only from the flag, and the old value is not read.
        outputAccess.updateOutput(old -> new OutputPageConfig(enabled));
    }

    @Override
    public void update() {
        // A null syncAccess counts as not synced; `outputAccess.output()` must not return null
        // here.
        boolean synced = syncAccess != null && syncAccess.isSyncEnabled();
        OutputPageConfig output = outputAccess.output();
        // Unsynced, the active button is the one that changes the setting, e.g. with extraction on
        // only Disabled is active.
        enabledButton.active = !synced && !output.productExtraction();
        disabledButton.active = !synced && output.productExtraction();
        enabledButton.setSelected(synced && output.productExtraction());
        disabledButton.setSelected(synced && !output.productExtraction());
    }

    @Override
    public void layout() {
        // Nothing to place before `init` has created the buttons.
        if (enabledButton == null) return;
        setWidgetBounds(enabledButton, 12, 50, 71, 18);
        setWidgetBounds(disabledButton, 89, 50, 71, 18);
    }
}
