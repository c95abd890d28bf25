/*
 * Filter screen for a unit port's input types, titled by putting the translated port type into a
 * title template.
 */
package org.evbevex.client.screen;

import appeng.client.gui.style.ScreenStyle;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortMenu;

public class Pp2mpUnitInputTypeScreen extends Pp2mpFilterScreen<Pp2mpUnitInputTypePortMenu> {
    public Pp2mpUnitInputTypeScreen(Pp2mpUnitInputTypePortMenu menu, Inventory playerInventory, ScreenStyle style) {
        super(menu, playerInventory, Component.translatable("gui.ae2_batchcraft.unit_port_input_type.title",
            Component.translatable("gui.ae2_batchcraft.unit_port." + menu.getPart().getType().name().toLowerCase(Locale.ROOT))), style);
        this.setTextContent("dialog_title", this.title);
    }
}
