// Stand-in for AE2's appeng.client.gui.implementations.PriorityScreen: the constructor and field the mod's mixin targets.
package appeng.client.gui.implementations;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.NumberEntryWidget;
import appeng.menu.implementations.PriorityMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PriorityScreen extends AEBaseScreen<PriorityMenu> {
    private final NumberEntryWidget priority;

    public PriorityScreen(PriorityMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        this.priority = new NumberEntryWidget();
        setTextContent("priority_insertion_hint", Component.translatable("gui.ae2.PriorityInsertionHint"));
        setTextContent("priority_extraction_hint", Component.translatable("gui.ae2.PriorityExtractionHint"));
    }
}
