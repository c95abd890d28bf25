// Stand-in for AE2's appeng.client.gui.widgets.IconButton: a 16x16 button showing an icon; drawing does nothing.
package appeng.client.gui.widgets;

import appeng.client.gui.Icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class IconButton extends Button {
    private boolean disableBackground;

    public IconButton(OnPress onPress) {
        super(0, 0, 16, 16, Component.empty(), onPress);
    }

    /** Hidden buttons are also inactive, and toolbars skip them. */
    public void setVisibility(boolean visible) {
        this.visible = visible;
        this.active = visible;
    }

    public void setHalfSize(boolean halfSize) {
        setSize(halfSize ? 8 : 16, halfSize ? 8 : 16);
    }

    public void setDisableBackground(boolean disableBackground) {
        this.disableBackground = disableBackground;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        var icon = getIcon();
        // With the background disabled, this stub draws no icon at all; AE2 skips only the
        // background and still draws the icon.
        if (icon != null && !disableBackground) {
            icon.getBlitter().dest(getX(), getY()).blit(guiGraphics);
        }
    }

    @Nullable
    protected abstract Icon getIcon();
}
