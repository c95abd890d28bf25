/*
 * Checks how a converter reserves tickets for fake-crafting inputs and how those reservations end.
 * A unit rig gets a drop port and a return port. A converter is placed, joined to the input's grid
 * and given the input's frequency with a card. A pattern then sends two speed cards to the drop
 * port and one ticket to the converter. The first push ends when the real product comes back
 * through the return port, and the second ends when a reset cancels it; both must leave the
 * converter with nothing pending.
 */
package org.evbevex.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.evbevex.TestWorld;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.pattern.MaterialOutputAttr;
import org.evbevex.pattern.Patterns;
import org.evbevex.pattern.Players;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class ConverterTicketTest {

    @Test
    void fakeInputsReserveTicketsThatReturnWithTheProductOrAreCancelledByAReset() {
        var rig = new UnitRig();
        var level = rig.level;
        rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_DROP.get());
        rig.port(Direction.WEST, ItemRegistry.PP2MP_UNIT_PORT_RETURN.get());
        var converterPos = new BlockPos(5, 64, 0);
        var converter = ConverterTest.place(level, converterPos);
        Grid.join(rig.input.getGridNode(), converter.getMainNode().getNode());
        // Using the card made from the input on the converter's top face copies the input's
        // frequency onto the converter, which the assertion below checks.
        rig.player.setItemInHand(InteractionHand.MAIN_HAND, rig.card(rig.input));
        Players.useOn(rig.player, converterPos, Direction.UP);
        assertEquals(rig.input.getFrequency(), converter.getFrequency());

        var ticket = AEItemKey.of(AEItems.INVERTER_CARD);
        var done = ConverterTest.named(ticket, "done");
        // Marker 0 holds the ticket key and marker 9 holds the key named "done"; after the push,
        // stock slot 9 must hold one "done".
        converter.setMarker(0, ticket);
        converter.setMarker(9, done);
        var cards = new GenericStack(AEItemKey.of(AEItems.SPEED_CARD), 2);
        var fake = new GenericStack(ticket, 1);
        // Input 0 goes out as a drop and input 1 as a fake crafting ticket for the converter, so
        // each input of the pattern meets a different port.
        var config = MaterialOutputAttr.EMPTY.withMode(0, MaterialOutputMode.DROP)
                .withMode(1, MaterialOutputMode.FAKE_CRAFTING_CONVERTER);
        var pattern = Patterns.encoded(new GenericStack[] {cards, fake}, new GenericStack[] {new GenericStack(done, 1)},
                config, 1, new GenericStack(AEItemKey.of(AEItems.BLANK_PATTERN), 1));
        var details = PatternDetailsHelper.decodePattern(pattern, level);

        var machine = level.getCapability(AECapabilities.CRAFTING_MACHINE, UnitRig.INPUT, Direction.UP);
        var inputs = TestWorld.counters(cards, fake);
        assertTrue(machine.pushPattern(details, inputs, Direction.EAST));
        assertEquals(1, converter.getPendingOutputAmount(0));
        assertEquals(new GenericStack(done, 1), GenericStack.fromItemStack(converter.getStock().getStackInSlot(9)));
        // While a ticket is pending on marker 0, that marker cannot be cleared.
        assertFalse(converter.canSetMarker(0, null));
        rig.tick(3);
        // The speed cards must land as a single item entity of two, found near the block north of
        // the manager.
        var dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(UnitRig.MANAGER.relative(Direction.NORTH)).inflate(1));
        assertEquals(1, dropped.size());
        assertEquals(cards.what(), AEItemKey.of(dropped.getFirst().getItem()));
        assertEquals(2, dropped.getFirst().getItem().getCount());

        // The real product comes back through the return port; the ticket goes with it to the provider.
        var returnPort = level.getCapability(Capabilities.ItemHandler.BLOCK, UnitRig.MANAGER, Direction.WEST);
        // An empty remainder means the return port took the whole stack.
        assertTrue(returnPort.insertItem(0, new ItemStack(AEItems.BLANK_PATTERN), false).isEmpty());
        rig.tick(3);
        assertEquals(1, rig.stored(AEItemKey.of(AEItems.BLANK_PATTERN)));
        assertEquals(1, rig.stored(done));
        assertEquals(0, converter.getPendingOutputAmount(0));
        assertFalse(rig.manager.getLogic().hasTaskState());

        // A second push with the same pattern and counters puts one ticket pending on marker 0
        // again.
        assertTrue(machine.pushPattern(details, inputs, Direction.EAST));
        assertEquals(1, converter.getPendingOutputAmount(0));
        // A reset from the input's menu cancels the tickets; the ticket goes back to the input row.
        Parts.use(rig.player, rig.input, ItemStack.EMPTY, false);
        ((Pp2mpInputMenu) rig.player.containerMenu).resetTaskState();
        rig.tick(3);
        assertEquals(0, converter.getPendingOutputAmount(0));
        assertTrue(converter.getStock().getStackInSlot(9).isEmpty());
        // Simulating an extract of 10 returns 1, so exactly one ticket sits in the converter's
        // storage, and the simulation removes nothing.
        assertEquals(1, converter.getStorage().extract(ticket, 10, Actionable.SIMULATE, ConverterTest.SOURCE));
    }
}
