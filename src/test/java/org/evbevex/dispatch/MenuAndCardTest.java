/*
 * Drives the input and output menus as a player would and binds parts with memory cards. The first
 * test shows that an output's sync switch decides whether it uses its own config or the input's.
 * The second shows that resetting the input sends unsent inputs back into the grid. The third
 * shows that a card only rebinds an output that is idle and only to a frequency an input holds.
 */
package org.evbevex.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import org.evbevex.TestWorld;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputConfig;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.junit.jupiter.api.Test;

/** The input and output menus, and binding by memory card. */
class MenuAndCardTest {

    @Test
    void inputMenuCyclesModesAndUnsyncedOutputsKeepTheirOwnConfig() {
        var rig = new Rig(2);
        var pattern = rig.ironToGold(2);
        // Two cycles from the starting allocation mode reach PRIORITY, and one split cycle reaches
        // BATCH. The next push is then recorded as a batch task on the input.
        Pp2mpInputMenu in = Parts.menu(rig.player, rig.input);
        in.cycleTaskAllocationMode();
        in.cycleTaskAllocationMode();
        assertEquals(TaskAllocationMode.PRIORITY, in.getTaskAllocationMode());
        in.cycleTaskSplitMode();
        assertEquals(TaskSplitMode.BATCH, in.getTaskSplitMode());
        assertTrue(rig.push(pattern, 2));
        assertTrue(rig.input.getData().hasBatchTask());
        rig.tick(2);
        in.cycleTaskSplitMode();

        // While the output follows the input's config, its own configChange does not take effect
        // and blocking stays on. The change only applies after switchChange(false).
        Pp2mpOutputMenu out = Parts.menu(rig.player, rig.outputs.getFirst());
        var unblocked = new OutputConfig(InputConfig.builder(InputConfig.DEFAULT).blocking(false).build());
        out.configChange(unblocked);
        assertTrue(out.getConfig().general().blocking());
        out.switchChange(false);
        out.configChange(unblocked);
        assertFalse(out.getConfig().general().blocking());
        // Priority picks output 0 again. Now unblocked, it takes the push even though it is still
        // busy with the batch push, so its chest reaches 4 iron.
        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        assertEquals(4, TestWorld.count(rig.chests.get(0), Items.IRON_INGOT));
        assertEquals(0, TestWorld.count(rig.chests.get(1), Items.IRON_INGOT));

        // Switching sync back on restores the input's blocking config. Busy output 0 is skipped,
        // and output 1 gets its first 2 iron.
        out.switchChange(true);
        assertTrue(out.getConfig().general().blocking());
        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        assertEquals(2, TestWorld.count(rig.chests.get(1), Items.IRON_INGOT));
    }

    @Test
    void resetSendsUnsentInputsThroughRecoveryBackToTheProvider() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        assertTrue(rig.push(pattern, 6));
        rig.tick(2);
        assertEquals(2, TestWorld.count(rig.chests.getFirst(), Items.IRON_INGOT));
        Pp2mpInputMenu in = Parts.menu(rig.player, rig.input);
        in.resetTaskState();
        assertFalse(rig.input.getData().hasBatchTask());
        assertFalse(rig.outputs.getFirst().getLogic().isTaskActive());
        rig.tick(3);
        assertEquals(4, rig.stored(Rig.IRON));
        assertTrue(rig.input.getData().getInputRecovery().isEmpty());
        assertTrue(rig.input.acceptsPlans());
    }

    @Test
    void memoryCardBindsOnlyAnIdleOutputToAnInputsFrequency() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        var output = rig.outputs.getFirst();
        short frequency = rig.input.getFrequency();
        assertNotEquals(0, frequency);
        assertEquals(frequency, output.getFrequency());
        // Re-exporting from the input onto a card that already holds its frequency leaves that
        // frequency unchanged.
        rig.bind(rig.card, rig.input, List.of());
        assertEquals(frequency, rig.input.getFrequency());

        // A card of the output type carrying frequency 77, which no input holds, does not rebind
        // the output.
        var foreign = AEItems.MEMORY_CARD.stack();
        foreign.set(AEComponents.EXPORTED_P2P_TYPE, ItemRegistry.PP2MP_OUTPUT.get());
        foreign.set(AEComponents.EXPORTED_P2P_FREQUENCY, (short) 77);
        Parts.use(rig.player, output, foreign, false);
        assertEquals(frequency, output.getFrequency());

        Pp2mpInputPart second = Parts.place(rig.player, new BlockPos(0, 65, 8), Direction.DOWN, ItemRegistry.PP2MP_INPUT.get());
        Grid.join(rig.grid.getNodes().iterator().next(), second.getGridNode());
        var card = AEItems.MEMORY_CARD.stack();
        rig.bind(card, second, List.of());
        // The push makes the output busy, so it refuses the second input's card. A fresh idle
        // output on its own chest accepts the same card.
        assertTrue(rig.push(pattern, 2));
        Parts.use(rig.player, output, card, false);
        assertEquals(frequency, output.getFrequency());

        var idle = rig.outputOnChest(new BlockPos(0, 70, 8));
        Grid.join(rig.grid.getNodes().iterator().next(), idle.getGridNode());
        Parts.use(rig.player, idle, card, false);
        assertEquals(second.getFrequency(), idle.getFrequency());
    }
}
