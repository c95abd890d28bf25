/*
 * Compact variant of the pattern encoding screen that draws only the terminal style's bottom
 * background and the encoding area. The constructor removes the dialog_title text from the style
 * before the parent screen receives it. init deactivates every slot without a semantic, and the
 * search field is hidden both in init and on every frame before rendering. The foreground draws
 * nothing and shouldAddToolbar returns false.
 */
package org.evbevex.client.screen;

import appeng.client.gui.style.Blitter;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AETextField;
import appeng.menu.slot.AppEngSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.evbevex.pattern.Pp2mpEncodingTermMenu;

public final class Pp2mpCompactPatternScreen extends Pp2mpPatternScreen {

    private final Blitter compactBackground;

    public Pp2mpCompactPatternScreen(
            Pp2mpEncodingTermMenu menu,
            Inventory inventory,
            Component title,
            ScreenStyle style) {
        // The style is changed inside the super call because no statement may run before super;
        // the same style object is passed on, already without its title.
        super(menu, inventory, title, withoutTerminalTitle(style));
        final var terminalStyle = style.getTerminalStyle();
        // The assertion only runs when assertions are enabled; otherwise a missing terminal style
        // fails on getBottom.
        assert terminalStyle != null;
        this.compactBackground = terminalStyle.getBottom();
    }

    /**
     * Removes the entry from the given style's own text map and returns that same object, so the
     * caller's style is changed too.
     */
    private static ScreenStyle withoutTerminalTitle(ScreenStyle style) {
        style.getText().remove("dialog_title");
        return style;
    }

    @Override
    public void init() {
        super.init();
        // Slots without a semantic are deactivated, so they are neither drawn nor clickable. They
        // stay in the menu's slot list, whose indices must match the server's. Running init again
        // is harmless.
        for (var slot : menu.slots) {
            if (menu.getSlotSemantic(slot) == null && slot instanceof AppEngSlot appEngSlot) {
                appEngSlot.setActive(false);
            }
        }
        hideSearchField();
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // Hidden again every frame as well as in init, so the field stays hidden after any later
        // change to its visibility.
        hideSearchField();
    }

    private void hideSearchField() {
        for (var child : children()) {
            if (child instanceof AETextField searchField) {
                searchField.setVisible(false);
            }
        }
    }

    @Override
    public void drawBG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY,
            float partialTicks) {
        // Replaces the parent's background: the compact bottom image first, then the encoding area
        // on top of it.
        compactBackground.dest(offsetX, offsetY).blit(graphics);
        drawEncodingBackground(graphics, offsetX, offsetY);
    }

    @Override
    public void drawFG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY) {
    }

    protected boolean shouldAddToolbar() {
        return false;
    }
}
