/*
 * Static helpers shared by screens. One adds the two title separator background panels to a widget
 * container. The other builds the unit manager title: plain for the transparent filter, and
 * otherwise with the color's translated name as an argument.
 */
package org.evbevex.client.screen;

import appeng.api.util.AEColor;
import appeng.client.gui.WidgetContainer;

import net.minecraft.network.chat.Component;

public final class ScreenHeader {
    private ScreenHeader() {
    }

    public static void addTo(WidgetContainer widgets) {
        widgets.addBackgroundPanel("title_separator_dark");
        widgets.addBackgroundPanel("title_separator_light");
    }

    public static Component unitManagerTitle(AEColor filter) {
        if (filter == AEColor.TRANSPARENT) {
            return Component.translatable("gui.ae2_batchcraft.unit_manager.title");
        }

        return Component.translatable("gui.ae2_batchcraft.unit_manager.title.colored",
                Component.translatable(filter.translationKey));
    }
}
