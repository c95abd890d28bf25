/*
 * Menu for the input-type port: it reuses the shared filter and upgrade slot layout and narrows
 * the part type.
 */
package org.evbevex.part.unit.port.base;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.parts.AEBasePart;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class Pp2mpUnitInputTypePortMenu extends Pp2mpUnitIoTypePortMenu {
    /**
     * Registered under the ae2_batchcraft id for hosts that are Pp2mpUnitInputTypePortPart
     * instances, with the part's name as the title.
     */
    public static final MenuType<Pp2mpUnitInputTypePortMenu> TYPE = MenuTypeBuilder
            .create(Pp2mpUnitInputTypePortMenu::new, Pp2mpUnitInputTypePortPart.class)
            .withMenuTitle(AEBasePart::getName)
            .build(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_unit_input_type_port"));

    private final Pp2mpUnitInputTypePortPart part;

    public Pp2mpUnitInputTypePortMenu(MenuType<?> menuType, int id, Inventory playerInventory,
                                      Pp2mpUnitInputTypePortPart part) {
        super(menuType, id, playerInventory, part);
        this.part = part;
    }

    /**
     * Returns the same instance the superclass holds, typed as the input port so callers need no
     * cast.
     */
    @Override
    public Pp2mpUnitInputTypePortPart getPart() {
        return this.part;
    }
}
