/*
 * Drives an input part over ticks against chests and output parts. Under non-blocking PRIORITY
 * allocation, a push worth several units is kept as a batch on the input, survives an NBT round
 * trip and is sent out a part per tick. An output can forward to a neighbouring input part instead
 * of a chest. The precheck refuses a task the target chest cannot take whole, and a reset from the
 * output's menu returns whatever was left pending.
 */
package org.evbevex.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.evbevex.TestWorld;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.junit.jupiter.api.Test;

/** Split batches over ticks, and what the output does with its neighbour. */
class BatchAndDeliveryTest {

    @Test
    void multiUnitPushIsStoredAsABatchThatSurvivesSavingAndGoesOutUnitByUnit() {
        var rig = new Rig(2);
        // ironToGold(2) needs two iron per unit, so pushing 6 iron makes three units, all of them
        // queued as a batch.
        var pattern = rig.ironToGold(2);
        rig.configure(b -> b.blocking(false).taskAllocationMode(TaskAllocationMode.PRIORITY));
        assertTrue(rig.push(pattern, 6));
        var data = rig.input.getData();
        assertTrue(data.hasBatchTask());
        assertEquals(3, data.getBatchRemainingUnits());
        // While the batch is pending, the input takes no new plans.
        assertFalse(rig.input.acceptsPlans());

        var tag = new CompoundTag();
        rig.input.writeToNBT(tag, rig.level.registryAccess());
        // A fresh part read from the saved tag must carry the same config, the three remaining
        // units and the six stored iron.
        var loaded = ItemRegistry.PP2MP_INPUT.get().createPart();
        loaded.readFromNBT(tag, rig.level.registryAccess());
        assertEquals(rig.input.getData().getConfig(), loaded.getData().getConfig());
        assertEquals(3, loaded.getData().getBatchRemainingUnits());
        assertEquals(Map.of(Rig.IRON, 6L), loaded.getData().storedInputs(false));

        rig.tick(1);
        long first = TestWorld.count(rig.chests.get(0), Items.IRON_INGOT) + TestWorld.count(rig.chests.get(1), Items.IRON_INGOT);
        // The first tick sends only part of the batch: neither nothing nor all six.
        assertTrue(first > 0 && first < 6, "first tick sent " + first);
        rig.tick(4);
        // With PRIORITY allocation the first chest ends with two units of iron and the second with
        // one.
        assertEquals(4, TestWorld.count(rig.chests.get(0), Items.IRON_INGOT));
        assertEquals(2, TestWorld.count(rig.chests.get(1), Items.IRON_INGOT));
        assertFalse(data.hasBatchTask());
        assertTrue(rig.input.acceptsPlans());
    }

    @Test
    void outputPushesToANeighbouringCraftingMachineInsteadOfItsInventory() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        var machinePos = rig.chests.getFirst().getBlockPos();
        rig.level.removeBlock(machinePos, false);
        // The first chest is replaced by another input part, which the output then has as its
        // neighbour; a memory card binds that part to an output on a far chest.
        Pp2mpInputPart machine = Parts.place(rig.player, machinePos, Direction.UP, ItemRegistry.PP2MP_INPUT.get());
        var far = rig.outputOnChest(new BlockPos(0, 80, 0));
        Grid.join(rig.grid.getNodes().iterator().next(), machine.getGridNode(), far.getGridNode());
        rig.bind(AEItems.MEMORY_CARD.stack(), machine, List.of(far));

        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        // The two iron reach the last chest, and the first output still reports an active task.
        assertEquals(2, TestWorld.count(rig.chests.getLast(), Items.IRON_INGOT));
        assertTrue(rig.outputs.getFirst().getLogic().isTaskActive());
    }

    @Test
    void precheckRefusesATaskTheNeighbourCannotHoldWhole() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        var chest = rig.chests.getFirst();
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            chest.setItem(slot, new ItemStack(Items.GOLD_INGOT, 64));
        }
        // The chest is full of gold except for one slot of 63 iron, so only one more iron fits.
        chest.setItem(0, new ItemStack(Items.IRON_INGOT, 63));
        // With the precheck on, a two-iron task that cannot fit whole is refused.
        assertFalse(rig.push(pattern, 2));

        rig.configure(b -> b.inputPrecheck(false));
        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        assertEquals(64, TestWorld.count(chest, Items.IRON_INGOT));
        // Without the precheck, one iron fills the slot to 64 and the other stays pending on the
        // output under the null key.
        assertEquals(Map.of(Rig.IRON, 1L), rig.outputs.getFirst().getData().getPendingInputs().get(null));

        Pp2mpOutputMenu out = Parts.menu(rig.player, rig.outputs.getFirst());
        out.resetTaskState();
        rig.tick(2);
        // The reset returns the pending iron to storage and clears the output's task state.
        assertEquals(1, rig.stored(Rig.IRON));
        assertFalse(rig.outputs.getFirst().getLogic().hasTaskState());
    }
}
