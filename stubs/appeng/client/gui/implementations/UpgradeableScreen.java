// Stand-in for AE2's appeng.client.gui.implementations.UpgradeableScreen: a screen with the menu's upgrade panel.
package appeng.client.gui.implementations;

import java.util.List;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.UpgradeableMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class UpgradeableScreen<T extends UpgradeableMenu<?>> extends AEBaseScreen<T> {
    public UpgradeableScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        // The panel gets an empty tooltip list here; AE2 lists the upgrades the menu accepts.
        widgets.add("upgrades", new UpgradesPanel(menu.getSlots(SlotSemantics.UPGRADE), List::of));
    }
}
