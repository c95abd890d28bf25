/*
 * A button with a selected flag that is drawn highlighted when selected or hovered, but only while
 * it is active.
 */
package org.evbevex.client.screen.component;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class SelectableAE2Button extends ScrollingAE2Button {
    private boolean selected;

    public SelectableAE2Button(Component message, Runnable action) {
        super(message, ignored -> action.run());
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int xMouse, int yMouse, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, this.alpha);
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();

        // An inactive button is never highlighted, even when selected; selection then only changes
        // its text color.
        boolean highlighted = this.active && (this.selected || this.isHovered());
        guiGraphics.blitSprite(SPRITES.get(this.active, highlighted), this.getX(), this.getY(),
                this.getWidth(), this.getHeight());
        // Resets the tint so that later drawing is not faded by this button's alpha.
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        if (!this.active) {
            // Alpha goes in the top byte, since the shift binds tighter than the or: alpha 1.0
            // gives 255 << 24, which is opaque. The last argument raises the text one pixel in the
            // normal state and lowers it one pixel when inactive.
            renderButtonText(guiGraphics, minecraft.font, 2,
                    (this.selected ? 0xF2F2F2 : 0x413F54) | Mth.ceil(this.alpha * 255.0F) << 24, -1);
        } else if (highlighted) {
            renderButtonText(guiGraphics, minecraft.font, 2,
                    0x517497 | Mth.ceil(this.alpha * 255.0F) << 24, 0);
        } else {
            renderButtonText(guiGraphics, minecraft.font, 2,
                    0xF2F2F2 | Mth.ceil(this.alpha * 255.0F) << 24, 1);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
