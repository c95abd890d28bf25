/*
 * Base for the configuration pages, holding a route, a fixed height, the section panels drawn
 * behind and over the page, and every widget the page registered. `init` must run before any add
 * or bounds helper, because they all go through the context. Widgets added through these helpers
 * are both registered with the screen and recorded here, so `setVisible` can toggle the whole page
 * at once.
 */
package org.evbevex.client.screen.page;

import appeng.client.Point;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.IResizableWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.core.screen.Route;

public abstract class AbstractPp2mpPage implements Pp2mpPage {
    private final Route route;
    private final int pageHeight;
    private final List<FeatureComponent> sections;
    /**
     * Holds only widgets added through the helpers below; these are the ones `setVisible` toggles.
     */
    private final List<AbstractWidget> widgets = new ArrayList<>();

    /**
     * Null until `init`; the helpers below throw before that.
     */
    protected Pp2mpPageContext context;

    protected AbstractPp2mpPage(Route route, int pageHeight, FeatureComponent... sections) {
        this.route = route;
        this.pageHeight = pageHeight;
        // `List.of` copies the varargs array and rejects null sections.
        this.sections = List.of(sections);
    }

    @Override
    public final Route getRoute() {
        return route;
    }

    @Override
    public final int height() {
        return pageHeight;
    }

    @Override
    public void init(Pp2mpPageContext context) {
        this.context = context;
    }

    @Override
    public void setVisible(boolean visible) {
        for (AbstractWidget widget : widgets) {
            widget.visible = visible;
        }
    }

    protected final AE2Button addButton(String id, Component message, Runnable onPress) {
        // The button comes from the context, so the screen registers it, and it is then recorded
        // for visibility.
        AE2Button button = context.addButton(id, message, onPress);
        widgets.add(button);
        return button;
    }

    protected final SelectableAE2Button addSelectableButton(String id, Component message, Runnable onPress) {
        return addWidget(id, new SelectableAE2Button(message, onPress), SelectableAE2Button.class);
    }

    protected final SelectableAE2Button addSelectableButton(String id, Component message, Component tooltip, Runnable onPress) {
        SelectableAE2Button button = addSelectableButton(id, message, onPress);
        button.setTooltip(Tooltip.create(tooltip));
        return button;
    }

    /**
     * Records the instance the context returns rather than the argument.
     */
    protected final <W extends AbstractWidget> W addWidget(String id, W widget, Class<W> clazz) {
        W result = context.addRenderableWidget(id, widget, clazz);
        widgets.add(result);
        return result;
    }

    /**
     * Offsets are relative to the screen's top-left corner, e.g. a left position of 100 and a
     * relative x of 12 put the widget at x 112.
     */
    protected final void setWidgetBounds(AbstractWidget widget, int relativeX, int relativeY, int width, int height) {
        positionWidget(widget, context.getLeftPos() + relativeX, context.getTopPos() + relativeY, width, height);
    }

    protected final void layoutModeButtons(AbstractWidget[] buttons) {
        for (int index = 0; index < buttons.length; index++) {
            // Buttons are 46 wide with a 5-pixel gap, so index 2 lands at relative x 12 + 2 * 51 =
            // 114.
            setWidgetBounds(buttons[index], 12 + index * 51, 50, 46, 18);
        }
    }

    protected final void positionWidget(AbstractWidget widget, int x, int y, int width, int height) {
        // Resizable widgets are resized before they are moved, through their own methods rather
        // than the plain setters.
        if (widget instanceof IResizableWidget resizableWidget) {
            resizableWidget.resize(width, height);
            resizableWidget.move(new Point(x, y));
        } else {
            widget.setX(x);
            widget.setY(y);
            widget.setWidth(width);
            widget.setHeight(height);
        }
    }

    @Override
    public final void drawBackground(GuiGraphics graphics, Font font, int offsetX, int offsetY) {
        // Sections draw in list order, each given the screen's image width.
        sections.forEach(section -> section.drawBackground(graphics, font, offsetX, offsetY, context.getImageWidth()));
    }

    @Override
    public final void drawForeground(GuiGraphics graphics, Font font, int offsetX, int offsetY) {
        sections.forEach(section -> section.drawForeground(graphics, font, offsetX, offsetY, context.getImageWidth()));
    }

    @Override
    public void update() {
    }
}
