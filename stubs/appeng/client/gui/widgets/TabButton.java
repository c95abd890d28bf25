// Stand-in for AE2's appeng.client.gui.widgets.TabButton: a tab with an icon and a tooltip text.
package appeng.client.gui.widgets;

import appeng.client.gui.Icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TabButton extends Button {
    private final Icon icon;
    private Style style = Style.BOX;

    public TabButton(Icon icon, Component message, OnPress onPress) {
        super(0, 0, 22, 22, message, onPress);
        this.icon = icon;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the icon is drawn, whatever the style; AE2 also draws the tab background that the
        // style selects.
        icon.getBlitter().dest(getX() + 3, getY() + 3).blit(guiGraphics);
    }

    public enum Style {
        CORNER, BOX, HORIZONTAL
    }
}
