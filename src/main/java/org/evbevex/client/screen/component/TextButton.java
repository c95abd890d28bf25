/*
 * A text-only button with no background sprite, colored by its selected and hovered state and
 * underlined while selected.
 */
package org.evbevex.client.screen.component;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TextButton extends ScrollingAE2Button {
    private static final int TEXT_PADDING = 2;

    private boolean selected;

    public TextButton(Component message, Button.OnPress onPress) {
        super(message, onPress);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int xMouse, int yMouse, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        int textColor = this.selected ? 0xFF517497 : this.isHovered() ? 0xFF808080 : 0xFF404040;
        int left = this.getX() + TEXT_PADDING;
        int right = this.getX() + this.getWidth() - TEXT_PADDING;
        int bottom = this.getY() + this.getHeight();
        // Centered without the one-pixel shift that the sprite buttons get in renderButtonText.
        int textY = this.getY() + (this.getHeight() - 9) / 2;

        renderLabel(guiGraphics, font, TEXT_PADDING, textColor, textY);

        if (this.selected) {
            // The underline sits on the button's last pixel row and spans the padded label area.
            guiGraphics.hLine(left, right - 1, bottom - 1, 0xFF517497);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
