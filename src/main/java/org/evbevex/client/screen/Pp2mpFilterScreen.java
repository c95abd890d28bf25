/*
 * Base screen for filter menus. It adds the shared header, an upgrades panel built from the menu's
 * UPGRADE slots, and a background that outlines the config, player inventory and hotbar slot
 * groups on top of the default background. The upgrades tooltip names the inverter card as the
 * compatible upgrade unless a subclass overrides it.
 */
package org.evbevex.client.screen;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.core.definitions.AEItems;
import appeng.core.localization.GuiText;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class Pp2mpFilterScreen<T extends AEBaseMenu> extends AEBaseScreen<T> {

    protected Pp2mpFilterScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        ScreenHeader.addTo(widgets);
        widgets.add("upgrades", new UpgradesPanel(
                menu.getSlots(SlotSemantics.UPGRADE),
                this::getUpgradePanelTooltip
        ));
    }

    /**
     * Called through the method reference each time the panel needs its tooltip; subclasses can
     * override it to list other upgrades.
     */
    protected List<Component> getUpgradePanelTooltip() {
        return List.of(GuiText.CompatibleUpgrades.text(), AEItems.INVERTER_CARD.stack().getHoverName());
    }

    @Override
    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY,
            float partialTicks) {
        // The default background is drawn first so the slot group frames drawn below appear on top
        // of it.
        super.drawBG(guiGraphics, offsetX, offsetY, mouseX, mouseY, partialTicks);
        for (var semantic : List.of(
                SlotSemantics.CONFIG,
                SlotSemantics.PLAYER_INVENTORY,
                SlotSemantics.PLAYER_HOTBAR
        )) {
            SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(semantic));
        }
    }
}
