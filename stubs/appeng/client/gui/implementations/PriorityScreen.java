// Stand-in for AE2's appeng.client.gui.implementations.PriorityScreen: a priority field that sends a valid value on Enter, and a back tab.
package appeng.client.gui.implementations;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.NumberEntryType;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.NumberEntryWidget;
import appeng.client.gui.widgets.TabButton;
import appeng.menu.implementations.PriorityMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PriorityScreen extends AEBaseScreen<PriorityMenu> {
    private final NumberEntryWidget priority;

    public PriorityScreen(PriorityMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        this.priority = widgets.addNumberEntryWidget("priority", NumberEntryType.of(null));
        this.priority.setLongValue(menu.getHost().getPriority());
        this.priority.setOnConfirm(() -> priority.getLongValue().ifPresent(value -> menu.setPriority((int) value)));
        setTextContent("priority_insertion_hint", Component.translatable("gui.ae2.PriorityInsertionHint"));
        setTextContent("priority_extraction_hint", Component.translatable("gui.ae2.PriorityExtractionHint"));
        widgets.add("back", new TabButton(Icon.BACK, menu.getHost().getMainMenuIcon().getHoverName(),
                button -> menu.returnToMainMenu()));
    }
}
