/*
 * A button base that keeps its tooltip equal to its label and draws the label centered. A label
 * wider than the button is cut down with an ellipsis, and the tooltip still shows the full text.
 * Subclasses call renderLabel from their own render code.
 */
package org.evbevex.client.screen.component;

import appeng.client.gui.widgets.AE2Button;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;

public class ScrollingAE2Button extends AE2Button {
    public ScrollingAE2Button(Component message, Button.OnPress onPress) {
        super(message, onPress);
        this.setTooltip(Tooltip.create(message));
    }

    @Override
    public void setMessage(Component message) {
        super.setMessage(message);
        this.setTooltip(Tooltip.create(message));
    }

    protected void renderButtonText(@NonNull GuiGraphics guiGraphics, @NonNull Font font,
                                    int buttonTextXPadding, int buttonTextColor, int yOffset) {
        int top = this.getY();
        int height = this.getHeight();
        // Centers a 9 px text line, moves it down one pixel, then up by yOffset: height 20 at y 0
        // gives 6 - yOffset.
        int textY = top + (height - 9) / 2 + 1 - yOffset;
        renderLabel(guiGraphics, font, buttonTextXPadding, buttonTextColor, textY);
    }

    protected final void renderLabel(GuiGraphics guiGraphics, Font font, int padding, int color, int y) {
        int left = this.getX() + padding;
        int right = this.getX() + this.getWidth() - padding;
        int available = right - left;
        if (available <= 0) {
            return;
        }

        Component message = this.getMessage();
        int textWidth = font.width(message);
        // If even "..." does not fit, the text is cut plainly to the available width.
        if (textWidth > available) {
            int ellipsisWidth = font.width("...");
            if (ellipsisWidth < available) {
                int trimWidth = available - ellipsisWidth;
                String trimmed = font.plainSubstrByWidth(message.getString(), trimWidth);
                message = Component.literal(trimmed + "...");
            } else {
                message = Component.literal(font.plainSubstrByWidth(message.getString(), available));
            }
            textWidth = font.width(message);
        }

        // Adding 1 before halving rounds an odd leftover toward the right: available 50 and text
        // 41 give x = left + 5.
        int x = left + (available - textWidth + 1) / 2;
        guiGraphics.drawString(font, message, x, y, color, false);
    }
}
