// Stand-in for AE2's appeng.client.gui.WidgetContainer: a screen's widgets by style id, placed where the style file says.
package appeng.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.NumberEntryWidget;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

public class WidgetContainer {
    private final ScreenStyle style;
    private final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();
    private final Map<String, ICompositeWidget> compositeWidgets = new LinkedHashMap<>();

    public WidgetContainer(ScreenStyle style) {
        this.style = style;
    }

    public void add(String id, AbstractWidget widget) {
        if (compositeWidgets.containsKey(id) || widgets.putIfAbsent(id, widget) != null) {
            throw new IllegalStateException("Duplicate widget id " + id);
        }
    }

    public void add(String id, ICompositeWidget widget) {
        if (widgets.containsKey(id) || compositeWidgets.putIfAbsent(id, widget) != null) {
            throw new IllegalStateException("Duplicate widget id " + id);
        }
    }

    public AE2Button addButton(String id, Component text, Runnable action) {
        var button = new AE2Button(text, ignored -> action.run());
        add(id, button);
        return button;
    }

    /** A panel drawn behind the widgets; here it only claims its position in the style. */
    public void addBackgroundPanel(String id) {
        add(id, (ICompositeWidget) position -> {
        });
    }

    public NumberEntryWidget addNumberEntryWidget(String id, NumberEntryType type) {
        // The type is ignored here; AE2 passes it to the number field.
        var widget = new NumberEntryWidget();
        add(id, widget);
        return widget;
    }

    public void populateScreen(Consumer<AbstractWidget> addWidget, Rect2i bounds, AEBaseScreen<?> screen) {
        widgets.forEach((id, widget) -> {
            var widgetStyle = style.getWidget(id);
            var position = widgetStyle.resolve(bounds);
            widget.setPosition(position.x(), position.y());
            if (widgetStyle.width() > 0) {
                widget.setWidth(widgetStyle.width());
            }
            if (widgetStyle.height() > 0) {
                widget.setHeight(widgetStyle.height());
            }
            addWidget.accept(widget);
        });
        compositeWidgets.forEach((id, widget) -> {
            var widgetStyle = style.getWidget(id);
            widget.setPosition(widgetStyle.resolve(bounds));
            widget.setSize(widgetStyle.width(), widgetStyle.height());
            widget.populateScreen(addWidget, bounds, screen);
        });
    }

    public void updateBeforeRender() {
        compositeWidgets.values().forEach(ICompositeWidget::updateBeforeRender);
    }
}
