/*
 * Paints its own track, knob and label and keeps the on/off state locally; the owner reads or
 * forces that state through isSelected and setSelected. Its width follows the label's font width,
 * so a new message needs fitToMessage to resize it.
 */
package org.evbevex.client.screen.component;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * An on/off switch with a label. A click flips the selected state first and then runs the
 * callback, so the callback reads the new state through `isSelected()`.
 */
public class TextSwitch extends AbstractWidget {
    private static final int TRACK_WIDTH = 16;
    private static final int GAP = 4;
    private static final int HEIGHT = 10;

    private final Runnable onToggle;
    private boolean selected;

    public TextSwitch(ScreenStyle style, Runnable onToggle, Component label) {
        // Starts at zero width; fitToMessage below sets the real width from the label.
        super(0, 0, 0, HEIGHT, label);
        this.onToggle = onToggle;
        fitToMessage();
    }

    /** Sizes the switch to its track and label and returns the new width. */
    public int fitToMessage() {
        // Track 16 plus gap 4 plus label width, so a 30 px label gives 50.
        this.width = TRACK_WIDTH + GAP + Minecraft.getInstance().font.width(getMessage());
        return this.width;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // setSelected does not run the callback; only a click does.
        selected = !selected;
        onToggle.run();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // The track is inset 2 px top and bottom, so it spans y+2 to y+8 of the 10 px height.
        guiGraphics.fill(x, y + 2, x + TRACK_WIDTH, y + HEIGHT - 2, selected ? 0xFF517497 : 0xFF8B8B8B);
        // The 6 px knob sits at the left edge when off and at x+10 when on, ending flush with the
        // track; its shade changes when the switch is inactive.
        int knobX = selected ? x + TRACK_WIDTH - 6 : x;
        guiGraphics.fill(knobX, y, knobX + 6, y + HEIGHT, active ? 0xFFF2F2F2 : 0xFFA0A0A0);
        // The label starts after the track and the gap, at x+20 and 1 px down.
        guiGraphics.drawString(Minecraft.getInstance().font, getMessage(), x + TRACK_WIDTH + GAP, y + 1,
                0xFF404040, false);
    }
}
