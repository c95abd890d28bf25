/*
 * Places a resource intake part one block south of the rig's input, joins both to one grid, binds
 * the intake by using a card on it, then drives its menu setters with out-of-range values and
 * checks what the part stores. It finishes by opening the provider filter and breaking the part to
 * see which items drop. The menu writes through to the part's data, so the assertions read the
 * part, not the menu.
 */
package org.evbevex.intake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.parts.PartHelper;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakeMenu;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.Test;

class IntakeMenuTest {

    @Test
    void intakeMenuCardAndDrops() {
        var rig = new UnitRig();
        var pos = UnitRig.INPUT.relative(Direction.SOUTH);
        Pp2mpResourceIntakePart intake = Parts.place(rig.player, pos, Direction.SOUTH, ItemRegistry.PP2MP_RESOURCE_INTAKE.get());
        // Joins the intake and the input into one grid before the card uses below.
        org.evbevex.TestWorld.grid(rig.input.getGridNode(), intake.getGridNode());

        // A card from anything but the input is refused; the input's card sets the frequency.
        Parts.use(rig.player, intake, rig.card(rig.manager), false);
        // A frequency of 0 shows that the manager's card was not taken.
        assertEquals(0, intake.getFrequency());
        Parts.use(rig.player, intake, rig.card(rig.input), false);
        assertEquals(rig.input.getFrequency(), intake.getFrequency());

        Pp2mpResourceIntakeMenu menu = Parts.menu(rig.player, intake);
        // Each setter gets a value outside its range: mode 5 ends as 2, interval 0 and quantity -4
        // both end as 1, and interval 5000 ends as 2000.
        menu.setActivePull(true);
        menu.setDistributionMode(5);
        menu.setExtractionInterval(0);
        menu.setExtractionQuantity(-4);
        assertTrue(intake.getData().isActivePull());
        assertEquals(2, intake.getData().getDistributionMode());
        assertEquals(1, intake.getData().getExtractionParam().getInterval());
        assertEquals(1, intake.getData().getExtractionParam().getQuantity());
        menu.setExtractionInterval(5000);
        assertEquals(2000, intake.getData().getExtractionParam().getInterval());
        // Opening the provider filter replaces the player's open menu with the filter menu.
        menu.openProviderFilter();
        assertInstanceOf(Pp2mpProviderFilterMenu.class, rig.player.containerMenu);

        // An upgrade card placed in the provider filter must be among the drops when the part is
        // broken.
        intake.getProviderFilter().upgrades().addItems(new ItemStack(AEItems.INVERTER_CARD));
        var host = (CableBusBlockEntity) PartHelper.getPartHost(rig.level, pos);
        var drops = host.breakPart(intake, false);
        // drops.toString() is the failure message, so a failing run lists what did drop.
        assertTrue(drops.stream().anyMatch(stack -> stack.getItem() == AEItems.INVERTER_CARD.asItem()), drops.toString());
        assertTrue(drops.stream().anyMatch(stack -> stack.getItem() == ItemRegistry.PP2MP_RESOURCE_INTAKE.get()));
    }
}
