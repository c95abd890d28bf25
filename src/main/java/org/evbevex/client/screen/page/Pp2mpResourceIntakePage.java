/*
 * Page holding a single full-width button that runs the supplied callback for the provider filter.
 */
package org.evbevex.client.screen.page;

import appeng.client.gui.widgets.AE2Button;

import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.core.screen.Route;

public final class Pp2mpResourceIntakePage extends AbstractPp2mpPage {
    private final Runnable openProviderFilter;
    private AE2Button filterButton;

    public Pp2mpResourceIntakePage(Runnable openProviderFilter) {
        super(
                Route.RESOURCE_INTAKE,
                82,
                new FeatureComponent(Component.translatable("gui.ae2_batchcraft.provider.section.configuration"), 43, 74, null)
        );
        this.openProviderFilter = openProviderFilter;
    }

    @Override
    public void init(Pp2mpPageContext context) {
        super.init(context);
        // The button is created once, and later calls to `init` only lay it out again; there is no
        // `update` override, so no state is refreshed.
        if (filterButton == null) {
            filterButton = addButton("provider_filter", Component.translatable("gui.ae2_batchcraft.provider_filter"), openProviderFilter);
        }
        layout();
    }

    @Override
    public void layout() {
        if (filterButton != null) {
            // Width 148 spans from x 12 to 160, the same span as the 71-wide button pairs on the
            // other pages (12 to 83 and 89 to 160).
            setWidgetBounds(filterButton, 12, 50, 148, 18);
        }
    }
}
