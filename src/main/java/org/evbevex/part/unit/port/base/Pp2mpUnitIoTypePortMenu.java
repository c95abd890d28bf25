/*
 * Shared menu for input and output port parts: it shows the part's filter markers as config slots,
 * one upgrade slot and the player inventory.
 */
package org.evbevex.part.unit.port.base;

import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.FakeSlot;
import appeng.menu.slot.RestrictedInputSlot;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class Pp2mpUnitIoTypePortMenu extends AEBaseMenu {
    private final Pp2mpUnitIoTypePortPart part;

    public Pp2mpUnitIoTypePortMenu(MenuType<?> menuType, int id, Inventory playerInventory,
        Pp2mpUnitIoTypePortPart part) {
        super(menuType, id, playerInventory, part);
        this.part = part;
        // One FakeSlot is added per marker slot of the wrapper, so items placed there set the
        // filter rather than being held.
        var markers = this.part.getFilterMarkers().createMenuWrapper();
        for (int i = 0; i < markers.size(); i++) {
            addSlot(new FakeSlot(markers, i), SlotSemantics.CONFIG);
        }
        // Only slot 0 of the part's upgrade inventory is shown, and it accepts upgrade cards only.
        addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.UPGRADES,
                        this.part.getUpgrades(), 0),
                SlotSemantics.UPGRADE);
        createPlayerInventorySlots(playerInventory);
    }

    public Pp2mpUnitIoTypePortPart getPart() {
        return this.part;
    }
}
