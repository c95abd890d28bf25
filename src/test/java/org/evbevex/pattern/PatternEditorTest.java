/*
 * Drives the pattern encoding editor through the paths a player uses. These are opening it from a
 * held pattern or from a networked block, setting input and output filters, sending per-slot
 * output modes and the batch count from the client's menu, and encoding. Static helpers wrap these
 * steps; client(menu) ticks the server level first, so the client copy is in sync before edits are
 * sent from it. Results are read from the held item's components, or from the player's last
 * message when encoding is refused.
 */
package org.evbevex.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.MachineSource;
import appeng.menu.SlotSemantics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.network.PacketDistributor;
import org.evbevex.TestWorld;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.registry.component.ComponentRegistry;
import org.junit.jupiter.api.Test;

class PatternEditorTest {

    /**
     * Using the held pattern in the air opens the editor; the instance check fails the test if any
     * other menu opened.
     */
    static Pp2mpEncodingTermMenu open(ServerPlayer player) {
        Players.useInAir(player);
        return assertInstanceOf(Pp2mpEncodingTermMenu.class, player.containerMenu);
    }

    static void setInput(Pp2mpEncodingTermMenu menu, int slot, ItemStack stack) {
        // The filter is set at the menu index of the nth processing input slot, not at n itself.
        menu.setFilter(menu.getSlots(SlotSemantics.PROCESSING_INPUTS).get(slot).index, stack);
    }

    static void setOutput(Pp2mpEncodingTermMenu menu, int slot, ItemStack stack) {
        menu.setFilter(menu.getSlots(SlotSemantics.PROCESSING_OUTPUTS).get(slot).index, stack);
    }

    /** The client's own editor, after a server tick synced it. */
    static Pp2mpEncodingTermMenu client(Pp2mpEncodingTermMenu menu) {
        ((ServerPlayer) menu.getPlayer()).serverLevel().tick();
        // Ticking first lets the server sync its changes, so the returned client menu shows them
        // and edits sent from it start from current state.
        return assertInstanceOf(Pp2mpEncodingTermMenu.class,
                PacketDistributor.clientOf((ServerPlayer) menu.getPlayer()).containerMenu);
    }

    static void setMode(Pp2mpEncodingTermMenu menu, int slot, Direction direction, MaterialOutputMode mode) {
        // Modes always go through the client menu, the same path as a player's click; a null
        // direction is passed on as given.
        client(menu).setOutputAttr(slot, direction, mode);
    }

    static String lastMessage(ServerPlayer player) {
        // The refusal messages below compare equal to their translation keys.
        return player.messages.getLast().getString();
    }

    /**
     * Sets inputs, an output, modes for slots 0 to 2 and a batch count of 4. It then checks that
     * the draft survives close and reopen, that a fluid forces NORMAL, and that encode and reset
     * write and clear the pattern's components.
     */
    @Test
    void editorEncodesModesDirectionsAndBatchCountOntoTheHeldPattern() {
        var level = TestWorld.level();
        var player = Players.holding(level, new ItemStack(ItemRegistry.PP2MP_PATTERN.get()));
        Players.join(player);
        var menu = open(player);

        setInput(menu, 0, new ItemStack(AEItems.SPEED_CARD, 8));
        setInput(menu, 2, new ItemStack(ItemRegistry.IO_PORT.get(), 4));
        setOutput(menu, 0, new ItemStack(AEItems.BLANK_PATTERN, 12));
        setMode(menu, 0, Direction.UP, MaterialOutputMode.DROP);
        setMode(menu, 1, Direction.NORTH, MaterialOutputMode.DROP);
        client(menu).setBatchCount(4);
        level.tick();
        // The maximum of 4 is the greatest common divisor of the counts 8, 4 and 12.
        assertEquals(4, menu.getMaximumBatchCount());
        // A draft component is on the held pattern after one tick, before any encode.
        assertNotNull(player.getItemInHand(InteractionHand.MAIN_HAND).get(ComponentRegistry.PATTERN_DRAFT));

        // The draft is saved on tick and on close (the edit after the tick), and restored when the editor opens again.
        setMode(menu, 2, null, MaterialOutputMode.PLACE);
        // Closing saves the slot 2 PLACE edit made after the last tick, and the reopened editor
        // shows it.
        player.closeContainer();
        menu = open(player);
        assertEquals(MaterialOutputMode.PLACE, menu.mode(2));
        assertEquals(4, menu.getBatchCount());
        // A fluid in the DROP slot falls back to NORMAL on the next server tick, and the client sees it.
        var host = (Pp2mpPatternMenuHost) menu.getTarget();
        // A fluid put in input slot 1, which had DROP, turns its mode back to NORMAL but keeps its
        // NORTH direction.
        host.getLogic().getEncodedInputInv().setStack(1, new GenericStack(AEFluidKey.of(new Fluid()), 1000));
        assertEquals(MaterialOutputMode.NORMAL, client(menu).mode(1));
        assertEquals(Direction.NORTH, client(menu).outputDirection(1));
        // Clearing slot 1 afterwards keeps the fluid out of the encoded pattern.
        host.getLogic().getEncodedInputInv().setStack(1, null);

        client(menu).encode();
        var pattern = player.getItemInHand(InteractionHand.MAIN_HAND);
        var config = pattern.get(ComponentRegistry.MATERIAL_OUTPUT_CONFIG);
        assertNotNull(pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN));
        assertEquals(MaterialOutputMode.DROP, config.mode(0));
        assertEquals(Direction.UP, config.direction(0));
        assertEquals(MaterialOutputMode.PLACE, config.mode(2));
        assertEquals(4L, pattern.get(ComponentRegistry.PATTERN_BATCH_COUNT));
        // Encoding writes the processing pattern, the output config and the batch count, and
        // removes the draft.
        assertNull(pattern.get(ComponentRegistry.PATTERN_DRAFT));

        // Reopened, the pattern's slots come back for editing; reset and encode again drops the config.
        menu = open(player);
        var reopened = (Pp2mpPatternMenuHost) menu.getTarget();
        // Reopening the encoded pattern loads its inputs back into the editor's slots.
        assertEquals(new GenericStack(AEItemKey.of(AEItems.SPEED_CARD), 8), reopened.getLogic().getEncodedInputInv().getStack(0));
        client(menu).resetRecipeConfiguration();
        client(menu).encode();
        // After a reset, encoding writes no output config and no batch count, though the item
        // still holds pattern data.
        assertNull(pattern.get(ComponentRegistry.MATERIAL_OUTPUT_CONFIG));
        assertNull(pattern.get(ComponentRegistry.PATTERN_BATCH_COUNT));
        assertTrue(Pp2mpPatternItem.hasPatternData(pattern));
        // Sneak-use on the encoded pattern gives back a blank.
        player.setShiftKeyDown(true);
        // Sneaking while using the encoded pattern turns it back into a blank of the same item,
        // with no pattern data and no config.
        Players.useInAir(player);
        var blank = player.getItemInHand(InteractionHand.MAIN_HAND);
        assertSame(ItemRegistry.PP2MP_PATTERN.get(), blank.getItem());
        assertFalse(Pp2mpPatternItem.hasPatternData(blank));
        assertNull(blank.get(ComponentRegistry.MATERIAL_OUTPUT_CONFIG));
    }

    /**
     * Used on the converter before it is in a grid, the pattern opens no editor. Once the
     * converter's node joins a grid, the editor opens on that grid, and items stored in the grid
     * are visible through the host's inventory.
     */
    @Test
    void patternUsedOnANetworkedBlockOpensWithGridAccess() {
        var level = TestWorld.level();
        var pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, BlockRegistry.FAKE_CRAFTING_CONVERTER.get().defaultBlockState());
        var converter = (FakeCraftingConverterBlockEntity) level.getBlockEntity(pos);
        var player = Players.holding(level, new ItemStack(ItemRegistry.PP2MP_PATTERN.get()));
        player.setPos(0.5, 65, 0.5);

        Players.useOn(player, pos, Direction.UP);
        assertFalse(player.containerMenu instanceof Pp2mpEncodingTermMenu);

        var grid = TestWorld.grid(converter.getMainNode().getNode());
        Players.useOn(player, pos, Direction.UP);
        var menu = assertInstanceOf(Pp2mpEncodingTermMenu.class, player.containerMenu);
        var host = (Pp2mpPatternMenuHost) menu.getTarget();
        assertTrue(host.wasOpenedOnBlock());
        assertSame(grid, host.getGrid());
        var speed = AEItemKey.of(AEItems.SPEED_CARD);
        grid.getStorageService().getInventory().insert(speed, 3, Actionable.MODULATE, new MachineSource(() -> null));
        // All 3 speed cards put into grid storage show through the host's inventory, read with a
        // simulated extract of up to 10.
        assertEquals(3, host.getInventory().extract(speed, 10, Actionable.SIMULATE, new MachineSource(() -> null)));
    }

    /**
     * Walks encoding through each refusal in turn, each shown as the player's last message, and
     * ends with a valid encode.
     */
    @Test
    void encodeRefusesInvalidPatternsWithTheirMessage() {
        var level = TestWorld.level();
        var player = Players.holding(level, new ItemStack(ItemRegistry.PP2MP_PATTERN.get(), 3));
        Players.join(player);
        var menu = open(player);

        client(menu).encode();
        // With no inputs the refusal is missing input; adding one input moves it on to missing
        // output.
        assertEquals("message.ae2_batchcraft.pattern.encode.missing_input", lastMessage(player));
        setInput(menu, 0, new ItemStack(AEItems.SPEED_CARD, 8));
        client(menu).encode();
        assertEquals("message.ae2_batchcraft.pattern.encode.missing_output", lastMessage(player));
        // With input 0 set to FAKE_CRAFTING_CONVERTER and still no output, the refusal is missing
        // fake output. The mode goes back to NORMAL before the batch checks.
        setMode(menu, 0, null, MaterialOutputMode.FAKE_CRAFTING_CONVERTER);
        client(menu).encode();
        assertEquals("message.ae2_batchcraft.pattern.encode.missing_fake_output", lastMessage(player));
        setMode(menu, 0, null, MaterialOutputMode.NORMAL);

        // Batch count: clamped to the greatest common divisor, and refused when it does not divide it.
        setOutput(menu, 0, new ItemStack(AEItems.BLANK_PATTERN, 12));
        client(menu).setBatchCount(9);
        // The counts are 8 and 12, with a greatest common divisor of 4, so a request of 9 is
        // clamped to 4.
        assertEquals(4, menu.getBatchCount());
        // 3 is under the limit but divides neither 8 nor 12, so encoding refuses it; 2 divides
        // both and is kept.
        client(menu).setBatchCount(3);
        level.tick();
        client(menu).encode();
        assertEquals("message.ae2_batchcraft.pattern.encode.invalid_batch", lastMessage(player));
        client(menu).setBatchCount(2);

        // A fake crafting input needs a real output marker that differs from the fake output.
        var markerSlot = client(menu).getRealOutputMarkerSlot();
        markerSlot.setFilterTo(new ItemStack(AEItems.SPEED_CARD, 2));
        // Right after the client sets the marker, the server menu still reports none.
        assertNull(menu.getRealOutputMarker());
        setMode(menu, 0, Direction.UP, MaterialOutputMode.FAKE_CRAFTING_CONVERTER);
        // Choosing FAKE_CRAFTING_CONVERTER clears the UP direction just sent for slot 0.
        assertNull(menu.outputDirection(0));
        client(menu).encode();
        assertEquals("message.ae2_batchcraft.pattern.encode.missing_marker", lastMessage(player));
        markerSlot.setFilterTo(new ItemStack(AEItems.BLANK_PATTERN, 2));
        client(menu).encode();
        // A marker of the same item as the fake output is refused.
        assertEquals("message.ae2_batchcraft.pattern.encode.marker_is_fake_output", lastMessage(player));
        markerSlot.setFilterTo(new ItemStack(AEItems.INVERTER_CARD, 2));
        level.tick();
        // With the inverter card marker of 2 in place and a tick passed, the maximum batch count
        // drops from 4 to 2.
        assertEquals(2, menu.getMaximumBatchCount());
        int before = player.messages.size();
        client(menu).encode();
        // A successful encode adds no message.
        assertEquals(before, player.messages.size());

        // One blank of the three is used; the encoded pattern goes to the inventory.
        assertEquals(2, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        var encoded = player.getInventory().getItem(1);
        assertEquals(new GenericStack(AEItemKey.of(AEItems.INVERTER_CARD), 2), encoded.get(ComponentRegistry.REAL_OUTPUT_MARKER));
        assertEquals(2L, encoded.get(ComponentRegistry.PATTERN_BATCH_COUNT));
        assertEquals(1, encoded.getCount());
    }
}
