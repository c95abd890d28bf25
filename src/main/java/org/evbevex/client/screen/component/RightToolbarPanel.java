/*
 * Stacks its buttons in a column at the position the screen style assigns, recomputing their
 * places every frame so only visible buttons take space.
 */
package org.evbevex.client.screen.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import appeng.client.Point;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.widgets.IconButton;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;

/**
 * A column of toolbar buttons on the right of the screen, from the style position downwards.
 * Hidden buttons leave no gap.
 */
public class RightToolbarPanel implements ICompositeWidget {
    private static final int SPACING = 2;

    private final List<IconButton> buttons = new ArrayList<>();
    /**
     * Stays at the origin until the screen calls setPosition.
     */
    private Point position = new Point(0, 0);

    public void addButton(IconButton button) {
        buttons.add(button);
    }

    @Override
    public void setPosition(Point position) {
        this.position = position;
    }

    @Override
    public void populateScreen(Consumer<AbstractWidget> addWidget, Rect2i bounds, AEBaseScreen<?> screen) {
        // All buttons are added to the screen, hidden ones too, so showing one later needs no
        // re-add; the layout then runs at once.
        buttons.forEach(addWidget);
        updateBeforeRender();
    }

    @Override
    public void updateBeforeRender() {
        // Each visible button moves the next one down by its height plus 2. Three 16 px buttons
        // sit at y, y+18 and y+36, and hiding the second moves the third to y+18.
        int y = position.getY();
        for (IconButton button : buttons) {
            if (button.visible) {
                button.setX(position.getX());
                button.setY(y);
                y += button.getHeight() + SPACING;
            }
        }
    }
}
