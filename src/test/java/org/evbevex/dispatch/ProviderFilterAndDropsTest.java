/*
 * Places a resource intake on the input's frequency so the output is its only provider target.
 * Then it shapes what the output will take through the provider-filter menu: markers, per-key
 * limits, an inverter card, and the sync switch that hands the intake's filter to the output. The
 * second test breaks parts mid-task and checks that held inputs are dropped.
 */
package org.evbevex.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.me.Grid;
import appeng.me.helpers.MachineSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.FakeSlot;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.pattern.Players;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.junit.jupiter.api.Test;

/** The output's provider filter, and what broken parts drop. */
class ProviderFilterAndDropsTest {

    /** What the resource intake on the output's frequency, whose only target is the output, takes of 100 key. */
    private static long offered(Pp2mpOutputPart output, AEKey key) {
        // Finds the intake through the grid service by frequency and simulates inserting 100 into
        // its ME storage face. Nothing moves, so repeated calls read the same state.
        var intake = Pp2mpGridService.get(output.grid()).findResourceIntake(output.getFrequency());
        return output.getLevel().getCapability(AECapabilities.ME_STORAGE, intake.getBlockEntity().getBlockPos(),
                intake.getSide()).insert(key, 100, Actionable.SIMULATE, new MachineSource(intake));
    }

    @Test
    void filterMarkersLimitsAndInverterShapeWhatTheOutputTakesAsAProvider() {
        var rig = new Rig(1);
        var output = rig.outputs.getFirst();
        Pp2mpResourceIntakePart intake = Parts.place(rig.player, new BlockPos(0, 65, 8), Direction.DOWN, ItemRegistry.PP2MP_RESOURCE_INTAKE.get());
        Grid.join(rig.grid.getNodes().iterator().next(), intake.getGridNode());
        Parts.use(rig.player, intake, rig.card, false);
        assertEquals(100, offered(output, Rig.IRON));
        // A joined client player whose open menu mirrors the server one; the filter edits below
        // are made on that client menu.
        var client = Players.join(rig.player);
        Pp2mpOutputMenu parent = Parts.menu(rig.player, output);
        // Turning sync off makes the output use its own filter, which is the one the opened menu
        // edits.
        parent.switchChange(false);
        parent.openProviderFilter();
        var menu = assertInstanceOf(Pp2mpProviderFilterMenu.class, rig.player.containerMenu);
        var clientMenu = assertInstanceOf(Pp2mpProviderFilterMenu.class, client.containerMenu);

        ((FakeSlot) clientMenu.getSlot(0)).setFilterTo(new ItemStack(Items.GOLD_INGOT));
        assertEquals(0, offered(output, Rig.IRON));
        assertEquals(100, offered(output, Rig.GOLD));
        rig.level.tick();
        // A limit of 30 for gold, with 10 already in the faced chest, leaves room for 30 - 10 =
        // 20.
        clientMenu.setLimit(0, Rig.GOLD, 0, 30, clientMenu.getBinding());
        rig.chests.getFirst().setItem(0, new ItemStack(Items.GOLD_INGOT, 10));
        assertEquals(20, offered(output, Rig.GOLD));

        var upgrade = menu.getSlots(SlotSemantics.UPGRADE).getFirst();
        // An inverter card in the upgrade slot turns the marker into an exclusion, swapping which
        // of iron and gold is taken.
        menu.setCarried(AEItems.INVERTER_CARD.stack());
        menu.clicked(menu.slots.indexOf(upgrade), 0, ClickType.PICKUP, rig.player);
        assertEquals(0, offered(output, Rig.GOLD));
        assertEquals(100, offered(output, Rig.IRON));

        menu.returnToParent();
        assertInstanceOf(Pp2mpOutputMenu.class, rig.player.containerMenu);

        // A gold marker on the intake's own filter changes nothing while the output keeps its own
        // inverted filter. Switching sync back on makes the output follow the intake's filter and
        // take gold again.
        intake.getProviderFilter().setMarker(0, new GenericStack(Rig.GOLD, 0));
        assertEquals(0, offered(output, Rig.GOLD));
        parent.switchChange(true);
        assertEquals(100, offered(output, Rig.GOLD));
    }

    @Test
    void brokenPartsDropWhatTheyHold() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        var chest = rig.chests.getFirst();
        rig.configure(b -> b.inputPrecheck(false));
        for (int slot = 1; slot < chest.getContainerSize(); slot++) {
            chest.setItem(slot, new ItemStack(Items.GOLD_INGOT, 64));
        }
        chest.setItem(0, new ItemStack(Items.IRON_INGOT, 63));
        assertTrue(rig.push(pattern, 6));
        rig.tick(2);
        var output = rig.outputs.getFirst();
        var outputDrops = ((CableBusBlockEntity) output.getBlockEntity()).breakPart(output, false);
        assertTrue(outputDrops.stream().anyMatch(s -> s.getItem() == Items.IRON_INGOT && s.getCount() == 1), outputDrops::toString);

        var inputDrops = ((CableBusBlockEntity) rig.input.getBlockEntity()).breakPart(rig.input, false);
        assertEquals(4, inputDrops.stream().filter(s -> s.getItem() == Items.IRON_INGOT).mapToInt(ItemStack::getCount).sum());
        assertTrue(inputDrops.stream().anyMatch(s -> s.getItem() == ItemRegistry.PP2MP_INPUT.get()));
    }
}
