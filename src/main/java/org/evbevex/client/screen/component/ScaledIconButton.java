/*
 * Holds one of two icon sources, an AE2 Icon or a texture, and paints it itself, centred in the
 * button at 16 px times the scale. Mirroring and a selected highlight are optional. The setters
 * keep at most one source set, and setMessage also updates the tooltip.
 */
package org.evbevex.client.screen.component;

import appeng.client.gui.Icon;
import appeng.client.gui.widgets.IconButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Toolbar button that shows either an AE2 icon or a custom texture, drawn at a scale of its 16 px
 * cell. The message doubles as the tooltip.
 */
public class ScaledIconButton extends IconButton {
    /**
     * Fixed at construction; 1 draws the icon at 16 px.
     */
    private final float scale;
    @Nullable
    private Icon ae2Icon;
    @Nullable
    private ResourceLocation customIcon;
    private boolean mirrored;
    private boolean selected;

    public ScaledIconButton(Icon icon, float scale, OnPress onPress) {
        super(onPress);
        this.scale = scale;
        this.ae2Icon = icon;
    }

    public ScaledIconButton(ResourceLocation texture, float scale, OnPress onPress) {
        super(onPress);
        this.scale = scale;
        this.customIcon = texture;
    }

    /** Replaces any custom icon set earlier. */
    public void setAe2Icon(Icon icon) {
        this.ae2Icon = icon;
        this.customIcon = null;
    }

    public void setCustomIcon(ResourceLocation texture) {
        this.customIcon = texture;
        this.ae2Icon = null;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setMessage(Component message) {
        super.setMessage(message);
        // Because the tooltip follows the label, every message change also changes the hover text.
        setTooltip(Tooltip.create(message));
    }

    /**
     * Only the AE2 icon is reported; with a custom texture set this returns null.
     */
    @Override
    @Nullable
    protected Icon getIcon() {
        return ae2Icon;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The icon edge is rounded, then centred with integer division: scale 0.75 gives 12, so in
        // a 16 px button the icon starts 2 px in.
        int size = Math.round(16 * scale);
        int x = getX() + (width - size) / 2;
        int y = getY() + (height - size) / 2;
        // The highlight covers the whole button and is drawn before the icon, so the icon stays on
        // top.
        if (selected) {
            guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80517497);
        }
        // Mirroring swaps the horizontal texture coordinates.
        float u0 = mirrored ? 1F : 0F;
        float u1 = mirrored ? 0F : 1F;
        // The setters clear the other source, so at most one branch runs; with neither set, only
        // the highlight is drawn.
        if (customIcon != null) {
            guiGraphics.blit(customIcon, x, y, size, size, u0, u1, 0F, 1F);
        } else if (ae2Icon != null) {
            ae2Icon.getBlitter().dest(x, y, size, size).blit(guiGraphics);
        }
    }
}
