/*
 * Wrapper through which pages reach the paged screen's style, position, image width and widget
 * registration.
 */
package org.evbevex.client.screen.page;

import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.IconButton;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.Pp2mpPagedScreen;

public final class Pp2mpPageContext {
    private final Pp2mpPagedScreen<?> screen;

    public Pp2mpPageContext(Pp2mpPagedScreen<?> screen) {
        this.screen = screen;
    }

    public ScreenStyle getStyle() {
        return screen.getScreenStyle();
    }

    public int getLeftPos() {
        return screen.getScreenLeftPos();
    }

    public int getTopPos() {
        return screen.getScreenTopPos();
    }

    /**
     * Creates a plain button through the screen and returns it already registered.
     */
    public AE2Button addButton(String id, Component message, Runnable onPress) {
        return screen.addButton(id, message, onPress);
    }

    public <W extends AbstractWidget> W addRenderableWidget(String id, W widget, Class<W> clazz) {
        // Delegates to the screen's page-widget registration and returns the instance the screen
        // hands back.
        return screen.addPageWidget(id, widget, clazz);
    }

    public <B extends IconButton> B addToRightToolbar(B button) {
        return screen.addToRightToolbar(button);
    }

    public int getImageWidth() {
        return screen.screenImageWidth();
    }
}
