// Stand-in for AE2's appeng.client.gui.ICompositeWidget: a widget made of several, placed by the screen style.
package appeng.client.gui;

import java.util.function.Consumer;

import appeng.client.Point;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;

public interface ICompositeWidget {
    void setPosition(Point position);

    default void setSize(int width, int height) {
    }

    /** Adds the composite's own widgets to the screen, inside the screen's bounds. */
    default void populateScreen(Consumer<AbstractWidget> addWidget, Rect2i bounds, AEBaseScreen<?> screen) {
    }

    default void updateBeforeRender() {
    }
}
