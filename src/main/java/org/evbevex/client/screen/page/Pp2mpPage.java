/*
 * Contract the paged screen uses to initialise, lay out, show, refresh and draw one configuration
 * page identified by a route.
 */
package org.evbevex.client.screen.page;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.evbevex.core.screen.Route;

public interface Pp2mpPage {

    Route getRoute();

    int height();

    void init(Pp2mpPageContext context);

    void setVisible(boolean visible);

    void layout();

    void update();

    void drawBackground(GuiGraphics guiGraphics, Font font, int offsetX, int offsetY);

    void drawForeground(GuiGraphics guiGraphics, Font font, int offsetX, int offsetY);

    /**
     * No-op by default; pages with pending text input override it to push that input out.
     */
    default void commit() {
    }
}
