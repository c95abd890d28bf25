/*
 * Tests the fake crafting converter block entity. Marker slots pair up by row: input markers sit
 * in the low slots and slot 9 plus the row holds that row's output marker, as the pairs 0 and 9
 * and 1 and 10 show, with stock kept per row. The tests cover menu clicks, marker rules,
 * capability access, save and load, drops, memory card frequencies and task tickets. The helpers
 * place a converter, make a distinct ticket key by renaming an item, build a pattern routing every
 * input to a converter, and turn its inputs into KeyCounters.
 */
package org.evbevex.converter;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import appeng.me.helpers.MachineSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.evbevex.TestWorld;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterMarkerSlot;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterMenu;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.pattern.MaterialOutputAttr;
import org.evbevex.pattern.Patterns;
import org.evbevex.pattern.Players;
import org.evbevex.pattern.Pp2mpPatternDetails;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.Test;

class ConverterTest {
    /**
     * The stock item used throughout.
     */
    static final AEItemKey CARD = AEItemKey.of(AEItems.SPEED_CARD);
    /**
     * A source with no machine behind it, passed to every storage call.
     */
    static final IActionSource SOURCE = new MachineSource(() -> null);

    static FakeCraftingConverterBlockEntity place(ServerLevel level, BlockPos pos) {
        level.setBlockAndUpdate(pos, BlockRegistry.FAKE_CRAFTING_CONVERTER.get().defaultBlockState());
        // Returns the block entity created with the block, cast to the converter type.
        return (FakeCraftingConverterBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * A custom name makes a key that differs from the plain one while staying the same item, so it
     * can serve as a row's ticket output marker.
     */
    static AEItemKey named(AEItemKey key, String name) {
        var stack = key.toStack();
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return AEItemKey.of(stack);
    }

    @Test
    void menuClicksSetMarkersAndMoveStock() {
        var level = TestWorld.level();
        var pos = new BlockPos(0, 64, 0);
        var converter = place(level, pos);
        var player = Players.holding(level, ItemStack.EMPTY);
        player.setPos(0.5, 65, 0.5);
        Players.useOn(player, pos, Direction.UP);
        var menu = assertInstanceOf(FakeCraftingConverterMenu.class, player.containerMenu);
        var storage = converter.getStorage();

        menu.setCarried(new ItemStack(AEItems.SPEED_CARD, 10));
        // A left click with a carried stack on an empty marker slot only sets the marker, and all
        // ten cards stay carried.
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertEquals(CARD, converter.getMarkers().getKey(0));
        assertEquals(10, menu.getCarried().getCount());
        // The next left click puts all ten cards in.
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        player.getInventory().setItem(0, new ItemStack(AEItems.SPEED_CARD, 5));
        // SWAP with hotbar slot 0 moves its five cards in as well, making 15.
        menu.clicked(0, 0, ClickType.SWAP, player);
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertEquals(15, storage.extract(CARD, 100, Actionable.SIMULATE, SOURCE));

        // Right-click clears the marker; the stock stays and a right-click takes half, rounded up.
        menu.clicked(0, 1, ClickType.PICKUP, player);
        assertNull(converter.getMarkers().getKey(0));
        menu.clicked(0, 1, ClickType.PICKUP, player);
        // Here half of 15 rounds up to 8 carried, leaving 7 in stock.
        assertEquals(8, menu.getCarried().getCount());
        menu.setCarried(ItemStack.EMPTY);
        // THROW drops from the slot as one item entity, leaving 6 in stock.
        menu.clicked(0, 0, ClickType.THROW, player);
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(10)).size());
        // In creative, CLONE gives a full stack of 64 and leaves the stock as it was, as the next
        // checks show.
        player.getAbilities().instabuild = true;
        menu.clicked(0, 2, ClickType.CLONE, player);
        assertEquals(64, menu.getCarried().getCount());
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertEquals(0, storage.extract(CARD, 100, Actionable.SIMULATE, SOURCE));
        // Quick move empties the 6 remaining cards into the player's inventory, where they land in
        // hotbar slot 8.
        assertEquals(6, player.getInventory().getItem(8).getCount());

        // SET_FILTER from the slot, through AE2's inventory action packet: input marker, then its output marker.
        PacketDistributor.connect(player, player);
        var outputSlot = (FakeCraftingConverterMarkerSlot) menu.getSlot(9);
        // Slot 9 is row 0's output marker, and it is refused while row 0 has no input marker.
        outputSlot.setFilterTo(named(CARD, "ticket").toStack());
        assertNull(converter.getMarkers().getKey(9));
        ((FakeCraftingConverterMarkerSlot) menu.getSlot(0)).setFilterTo(CARD.toStack());
        // The same filter is accepted once row 0 has its input marker.
        outputSlot.setFilterTo(named(CARD, "ticket").toStack());
        assertEquals(named(CARD, "ticket"), converter.getMarkers().getKey(9));
        // Shift-click on the last hotbar slot (the menu's last slot) puts its stack into the marked row.
        menu.clicked(menu.slots.size() - 1, 0, ClickType.QUICK_MOVE, player);
        // The six cards go from hotbar slot 8 back into row 0's stock.
        assertTrue(player.getInventory().getItem(8).isEmpty());
        assertEquals(6, storage.extract(CARD, 100, Actionable.SIMULATE, SOURCE));
        ((FakeCraftingConverterMarkerSlot) menu.getSlot(0)).setFilterTo(ItemStack.EMPTY);
        // Clearing an input marker also clears the output marker of its row.
        assertNull(converter.getMarkers().getKey(9));
    }

    @Test
    void markerRulesKeepRowsConsistent() {
        var level = TestWorld.level();
        var converter = place(level, new BlockPos(0, 64, 0));
        var other = AEItemKey.of(AEItems.INVERTER_CARD);

        // A fluid key is refused, index 18 is refused, and slot 9 is refused while row 0 is still
        // unmarked.
        assertFalse(converter.canSetMarker(0, AEFluidKey.of(new Fluid())));
        assertFalse(converter.canSetMarker(18, CARD));
        assertFalse(converter.canSetMarker(9, CARD));
        converter.setMarker(0, CARD);
        // One key can be the input marker of only one row.
        assertFalse(converter.canSetMarker(1, CARD));
        // Stock decides the marker of its slot.
        converter.getStorage().insert(CARD, 5, Actionable.MODULATE, SOURCE);
        assertFalse(converter.canSetMarker(0, other));
        // With stock in the row, the input marker cannot change to another key but can still be
        // cleared with null.
        assertTrue(converter.canSetMarker(0, null));
        assertFalse(converter.canSetMarker(9, other));
        // The stocked row's output marker refuses an unrelated key but takes the renamed card.
        assertTrue(converter.canSetMarker(9, named(CARD, "ticket")));
        converter.setMarker(9, named(CARD, "ticket"));
        // The same ticket cannot become the output marker of a second row.
        assertFalse(converter.canSetMarker(10, named(CARD, "ticket")));
        // Either marker name is accepted as input and stored under the input name.
        assertEquals(3, converter.insertExternal(0, named(CARD, "ticket"), 3, Actionable.MODULATE));
        assertEquals(0, converter.insertExternal(0, other, 3, Actionable.MODULATE));
        // The 5 stocked cards plus the 3 renamed cards taken in make 8, all stored under the plain
        // key.
        assertEquals(8, converter.getStorage().extract(CARD, 100, Actionable.SIMULATE, SOURCE));
    }

    @Test
    void stockIsReachableThroughCapabilitiesSurvivesSaveAndDropsOnBreak() {
        var level = TestWorld.level();
        var pos = new BlockPos(0, 64, 0);
        var converter = place(level, pos);
        converter.setMarker(0, CARD);
        converter.setMarker(9, named(CARD, "ticket"));

        var meStorage = level.getCapability(AECapabilities.ME_STORAGE, pos, Direction.UP);
        // ME storage on the block takes all 100 cards.
        assertEquals(100, meStorage.insert(CARD, 100, Actionable.MODULATE, SOURCE));
        var generic = level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, pos, Direction.UP);
        // The generic inventory reports the same stock in slot 0.
        assertEquals(100, generic.getAmount(0));
        var items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        // The item handler returns the inverter card uninserted, so a count of 1 comes back.
        assertTrue(items.insertItem(0, new ItemStack(AEItems.INVERTER_CARD, 1), false).getCount() == 1);
        // Extracting 40 from slot 0 leaves 60.
        assertEquals(40, items.extractItem(0, 40, false).getCount());

        var tag = converter.saveWithoutMetadata(level.registryAccess());
        var loaded = BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get().create(pos, converter.getBlockState());
        // A fresh block entity loaded from the saved tag keeps the output marker and the 60 cards.
        loaded.loadWithComponents(tag, level.registryAccess());
        assertEquals(named(CARD, "ticket"), loaded.getMarkers().getKey(9));
        assertEquals(60, loaded.getStorage().extract(CARD, 100, Actionable.SIMULATE, SOURCE));


        level.destroyBlock(pos, true);
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        // The item entities near the broken block hold the 60 stocked cards between them.
        assertEquals(60, drops.stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void memoryCardCarriesTheInputFrequencyAndClashesAreWarned() {
        var rig = new UnitRig();
        var level = rig.level;
        var firstPos = new BlockPos(5, 64, 0);
        var secondPos = new BlockPos(7, 64, 0);
        var first = place(level, firstPos);
        var second = place(level, secondPos);
        // Both converters join the input's grid, so its frequencies are checked across all three.
        Grid.join(rig.input.getGridNode(), first.getMainNode().getNode(), second.getMainNode().getNode());
        short frequency = rig.input.getFrequency();

        rig.player.setItemInHand(InteractionHand.MAIN_HAND, rig.card(rig.input));
        Players.useOn(rig.player, firstPos, Direction.UP);
        // The memory card made from the input gives the first converter its frequency.
        assertEquals(frequency, first.getFrequency());
        Players.useOn(rig.player, secondPos, Direction.UP);
        // The second converter on the same grid refuses a frequency already in use and stays at 0.
        assertEquals(0, second.getFrequency());
        // The frequency is a short and the message shows it unsigned, so a stored -1 would read
        // 65535.
        assertEquals("message.ae2_batchcraft.fake_crafting_converter.frequency_used[" + Short.toUnsignedInt(frequency) + "]",
                rig.player.messages.getLast().getString());

        // Sneak-use copies the converter's frequency onto a card that loads like the input's.
        var copy = AEItems.MEMORY_CARD.stack();
        rig.player.setItemInHand(InteractionHand.MAIN_HAND, copy);
        rig.player.setShiftKeyDown(true);
        Players.useOn(rig.player, firstPos, Direction.UP);
        rig.player.setShiftKeyDown(false);
        // The copied card carries the first converter's frequency and names the input item as its
        // type.
        assertEquals(frequency, copy.get(AEComponents.EXPORTED_P2P_FREQUENCY));
        assertEquals(ItemRegistry.PP2MP_INPUT.get(), copy.get(AEComponents.EXPORTED_P2P_TYPE));

        // A converter that joins the grid holding the same frequency is warned about when opened.
        var thirdPos = new BlockPos(9, 64, 0);
        var third = place(level, thirdPos);
        // The third converter is not on the grid yet, so it accepts the same frequency.
        Players.useOn(rig.player, thirdPos, Direction.UP);
        assertEquals(frequency, third.getFrequency());
        // Joining afterwards puts two converters with one frequency on the same grid.
        Grid.join(rig.input.getGridNode(), third.getMainNode().getNode());
        rig.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Players.useOn(rig.player, thirdPos, Direction.UP);
        assertEquals("message.ae2_batchcraft.fake_crafting_converter.frequency_conflict[" + Short.toUnsignedInt(frequency) + "]",
                rig.player.messages.getLast().getString());
        // The warning is only a message, and the menu still opens.
        assertInstanceOf(FakeCraftingConverterMenu.class, rig.player.containerMenu);
    }

    static Pp2mpPatternDetails fakePattern(ServerLevel level, GenericStack[] inputs, GenericStack... outputs) {
        // Starts from MaterialOutputAttr.EMPTY and sets the FAKE_CRAFTING_CONVERTER mode for every
        // input index with one withMode call each.
        var config = MaterialOutputAttr.EMPTY;
        for (int slot = 0; slot < inputs.length; slot++) {
            config = config.withMode(slot, MaterialOutputMode.FAKE_CRAFTING_CONVERTER);
        }
        // The encoded stack's key and the level make the pattern details that planTask reads.
        return new Pp2mpPatternDetails(AEItemKey.of(Patterns.encoded(inputs, outputs, config, 1,
                new GenericStack(AEItemKey.of(AEItems.BLANK_PATTERN), 1))), level);
    }

    static KeyCounter[] counters(Pp2mpPatternDetails pattern) {
        // Builds one stack per pattern input, using its first possible key times its multiplier,
        // as the inputs a task would bring.
        return TestWorld.counters(Arrays.stream(pattern.getInputs())
                .map(input -> new GenericStack(input.getPossibleInputs()[0].what(), input.getMultiplier()))
                .toArray(GenericStack[]::new));
    }

    @Test
    void ticketsCoverEveryFakeInputOrNone() {
        var level = TestWorld.level();
        var converter = place(level, new BlockPos(0, 64, 0));
        var t = AEItemKey.of(AEItems.INVERTER_CARD);
        var u = AEItemKey.of(AEItems.SPEED_CARD);
        // Row 0 takes t and its ticket named done, and row 1 takes u and its own ticket.
        converter.setMarker(0, t);
        converter.setMarker(9, named(t, "done"));
        converter.setMarker(1, u);
        converter.setMarker(10, named(u, "done"));

        var both = fakePattern(level, new GenericStack[] {new GenericStack(t, 2), new GenericStack(u, 3)},
                new GenericStack(named(t, "done"), 2), new GenericStack(named(u, "done"), 3));
        var plan = converter.planTask(both, counters(both));
        // rows maps each row index to its amount: 2 of t in row 0 and 3 of u in row 1.
        assertEquals(Map.of(0, 2L, 1, 3L), plan.rows());
        var task = UUID.randomUUID();
        assertTrue(converter.acceptTaskInputs(task, plan));
        // A task id is accepted once, and the same id is refused the second time.
        assertFalse(converter.acceptTaskInputs(task, plan));
        // Row 1 now has the task's 3 tickets pending.
        assertEquals(3, converter.getPendingOutputAmount(1));
        // The task's tickets are taken out of what goes on, earlier slots first.
        var mixed = new KeyCounter[] {new KeyCounter(), new KeyCounter()};
        mixed[0].add(t, 1);
        mixed[1].add(t, 3);
        mixed[1].add(AEItemKey.of(AEItems.BLANK_PATTERN), 5);
        // Trace: the task's 2 of t take the single t in slot 0 first, then 1 of the 3 in slot 1,
        // leaving 2 there. The blank patterns pass through untouched.
        var forwarded = converter.filterTaskInputs(task, mixed);
        assertTrue(forwarded[0].isEmpty());
        assertEquals(2, forwarded[1].get(t));
        assertEquals(5, forwarded[1].get(AEItemKey.of(AEItems.BLANK_PATTERN)));

        // Output space is reserved for pending tickets: 4096 - 2 - 4090 leaves 4.
        var big = fakePattern(level, new GenericStack[] {new GenericStack(t, 4090)}, new GenericStack(named(t, "done"), 4090));
        // This large task is accepted, so its 4090 tickets count as pending in row 0 for the
        // checks that follow.
        assertTrue(converter.acceptTaskInputs(UUID.randomUUID(), converter.planTask(big, counters(big))));
        var five = fakePattern(level, new GenericStack[] {new GenericStack(t, 5)}, new GenericStack(named(t, "done"), 5));
        assertFalse(converter.planTask(five, counters(five)).valid());
        var four = fakePattern(level, new GenericStack[] {new GenericStack(t, 4)}, new GenericStack(named(t, "done"), 4));
        assertTrue(converter.planTask(four, counters(four)).valid());
        // Fake inputs and ticket outputs must match one for one, and the primary output must be a ticket.
        var uneven = fakePattern(level, new GenericStack[] {new GenericStack(u, 2)}, new GenericStack(named(u, "done"), 1));
        // Two fake inputs against a single ticket output do not match one for one.
        assertFalse(converter.planTask(uneven, counters(uneven)).valid());
        var realPrimary = fakePattern(level, new GenericStack[] {new GenericStack(u, 1)},
                new GenericStack(AEItemKey.of(AEItems.REDSTONE_CARD), 1), new GenericStack(named(u, "done"), 1));
        // The first output is a plain card, so the primary output is not a ticket.
        assertFalse(converter.planTask(realPrimary, counters(realPrimary)).valid());

        // Saving and loading keeps the tickets.
        var loaded = BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get().create(converter.getBlockPos(), converter.getBlockState());
        loaded.loadWithComponents(converter.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertTrue(loaded.hasTaskTickets(task));
        // Row 0 holds 2 + 4090 = 4092 pending tickets from the two accepted tasks.
        assertEquals(4092, loaded.getPendingOutputAmount(0));

        // The task is cancelled on the original converter, not on the loaded copy.
        converter.cancelTaskTickets(task);
        assertEquals(0, converter.getPendingOutputAmount(1));
        // Row 1's pending count drops to 0, and its stock reads 3 of u, the amount the task
        // planned for that row.
        assertEquals(3, converter.getStorage().extract(u, 10, Actionable.SIMULATE, SOURCE));
    }
}
