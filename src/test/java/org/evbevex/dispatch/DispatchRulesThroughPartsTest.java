/*
 * Exercises the dispatch rules end to end through the real parts. Pushes go in through the
 * provider, or through the input's crafting-machine capability. Ticks move the inputs into the
 * output's chest, and products come back through the output's item-handler capability. The tests
 * cover pushes that are not a whole multiple of the pattern, where returns go, timed product
 * extraction, the free-slot precheck, and the saving and network sync of part state.
 */
package org.evbevex.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import appeng.api.AECapabilities;
import appeng.api.stacks.GenericStack;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.evbevex.TestWorld;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.unit.ReturnMode;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputConfig;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.junit.jupiter.api.Test;

/** The rules that dispatch rests on, through the parts as the host drives them. */
class DispatchRulesThroughPartsTest {

    /**
     * Looks up the item handler that the level exposes on the output's face and inserts with
     * simulate off, as a machine handing back a product would. The result is the refused
     * remainder, so an empty stack means the output took everything.
     */
    private static ItemStack returnThroughOutput(Rig rig, Pp2mpOutputPart output, ItemStack stack) {
        return rig.level.getCapability(Capabilities.ItemHandler.BLOCK, output.getBlockEntity().getBlockPos(),
                output.getSide()).insertItem(0, stack, false);
    }

    @Test
    void pushesThatDoNotMatchThePatternLinearlyAreRefusedWhole() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        // 5 iron is not a whole multiple of the pattern's 2, and gold is not an input at all. Both
        // pushes are refused whole and leave no batch task behind.
        assertFalse(rig.push(pattern, 5));
        assertFalse(rig.push(pattern, new GenericStack(Rig.GOLD, 4)));
        assertFalse(rig.input.getData().hasBatchTask());
        assertTrue(rig.input.acceptsPlans());

        // The two declared outputs of 1 gold each add up to 2. The first returned ingot leaves the
        // task active and the second completes it.
        var twoOutputs = rig.pattern(List.of(new GenericStack(Rig.IRON, 2)),
                List.of(new GenericStack(Rig.GOLD, 1), new GenericStack(Rig.GOLD, 1)));
        assertTrue(rig.push(twoOutputs, 2));
        rig.tick(1);
        var output = rig.outputs.getFirst();
        assertTrue(returnThroughOutput(rig, output, new ItemStack(Items.GOLD_INGOT)).isEmpty());
        assertTrue(output.getLogic().isTaskActive());
        assertTrue(returnThroughOutput(rig, output, new ItemStack(Items.GOLD_INGOT)).isEmpty());
        assertFalse(output.getLogic().isTaskActive());
    }

    @Test
    void returnsGoToAPlainInventoryNextToTheInputAndAreRefusedWithNone() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        // The provider is replaced by a plain chest at the same position, so the input's west
        // neighbour is now an ordinary inventory.
        rig.level.setBlockAndUpdate(rig.providerPos, Blocks.CHEST.defaultBlockState());
        // With the provider gone, the pattern is pushed straight into the input's crafting-machine
        // capability on its west face.
        var machine = rig.level.getCapability(AECapabilities.CRAFTING_MACHINE,
                rig.input.getBlockEntity().getBlockPos(), Direction.WEST);
        // The same 2-iron holder is reused for the second push.
        var iron = TestWorld.counters(new GenericStack(Rig.IRON, 2));
        assertTrue(machine.pushPattern(pattern, iron, Direction.EAST));
        rig.tick(1);
        var output = rig.outputs.getFirst();
        assertTrue(returnThroughOutput(rig, output, new ItemStack(Items.GOLD_INGOT)).isEmpty());
        var chest = (ChestBlockEntity) rig.level.getBlockEntity(rig.providerPos);
        assertEquals(1, TestWorld.count(chest, Items.GOLD_INGOT));

        assertTrue(machine.pushPattern(pattern, iron, Direction.EAST));
        rig.tick(1);
        // Removing the chest leaves the returned gold nowhere to go, so the whole ingot is refused
        // and the task stays open.
        rig.level.removeBlock(rig.providerPos, false);
        assertEquals(1, returnThroughOutput(rig, output, new ItemStack(Items.GOLD_INGOT)).getCount());
        assertTrue(output.getLogic().isTaskActive());
    }

    /**
     * 5 gold is put into the faced chest. With interval 1 and quantity 2, one tick moves 2 into
     * the grid, and two more ticks move 2 and then the last 1, 5 in all. The 2 iron inputs beside
     * them stay in place.
     */
    @Test
    void extractionMovesAtMostTheQuantityOfDeclaredProductsPerInterval() {
        var rig = new Rig(1);
        var pattern = rig.pattern(List.of(new GenericStack(Rig.IRON, 2)), List.of(new GenericStack(Rig.GOLD, 5)));
        rig.configure(b -> b.returnMode(ReturnMode.STRICT_FULL).productExtraction(true)
                .productExtractionInterval((short) 1).productExtractionQuantity(2));
        var chest = rig.chests.getFirst();
        assertTrue(rig.push(pattern, 2));
        rig.tick(1);
        chest.setItem(10, new ItemStack(Items.GOLD_INGOT, 5));
        rig.tick(1);
        assertEquals(2, rig.stored(Rig.GOLD));
        rig.tick(2);
        assertEquals(5, rig.stored(Rig.GOLD));
        assertEquals(2, TestWorld.count(chest, Items.IRON_INGOT));
        assertFalse(rig.outputs.getFirst().getLogic().isTaskActive());
    }

    /**
     * A chest has 27 slots. Filling slot 1 and slots 2 to 26 with full gold stacks leaves only
     * slot 0 free, and one free slot cannot hold both the iron and the new gold, so the precheck
     * refuses. Emptying slot 1 gives each input its own slot. Afterwards the chest holds 25 full
     * stacks plus the 1 pushed gold.
     */
    @Test
    void precheckBooksOneFreeSlotForOnlyOneOfTheInputs() {
        var rig = new Rig(1);
        var pattern = rig.pattern(List.of(new GenericStack(Rig.IRON, 1), new GenericStack(Rig.GOLD, 1)),
                List.of(new GenericStack(Rig.GOLD, 2)));
        var chest = rig.chests.getFirst();
        for (int slot = 2; slot < chest.getContainerSize(); slot++) {
            chest.setItem(slot, new ItemStack(Items.GOLD_INGOT, 64));
        }
        chest.setItem(1, new ItemStack(Items.GOLD_INGOT, 64));
        var both = new GenericStack[] {new GenericStack(Rig.IRON, 1), new GenericStack(Rig.GOLD, 1)};
        assertFalse(rig.push(pattern, both));
        chest.setItem(1, ItemStack.EMPTY);
        assertTrue(rig.push(pattern, both));
        rig.tick(1);
        assertEquals(1, TestWorld.count(chest, Items.IRON_INGOT));
        assertEquals(25 * 64 + 1, TestWorld.count(chest, Items.GOLD_INGOT));
    }

    @Test
    void outputStateSurvivesSavingAndLoadingAndBothConfigsReachTheClient() {
        var rig = new Rig(1);
        var pattern = rig.pattern(List.of(new GenericStack(Rig.IRON, 2)), List.of(new GenericStack(Rig.GOLD, 2)));
        var output = rig.outputs.getFirst();
        // The sync switch is turned off first, so the output keeps its own config: STRICT_FULL
        // returns with the precheck off.
        Pp2mpOutputMenu menu = Parts.menu(rig.player, output);
        menu.switchChange(false);
        menu.configChange(new OutputConfig(InputConfig.builder(InputConfig.DEFAULT).returnMode(ReturnMode.STRICT_FULL)
                .inputPrecheck(false).build()));
        var chest = rig.chests.getFirst();
        // A chest full of gold has no room for the iron. With the precheck off the push is still
        // accepted, and the 2 iron wait as pending inputs.
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            chest.setItem(slot, new ItemStack(Items.GOLD_INGOT, 64));
        }
        assertTrue(rig.push(pattern, 2));
        // One of the pattern's 2 gold comes back, leaving 1 remaining on the task that is about to
        // be saved.
        assertTrue(returnThroughOutput(rig, output, new ItemStack(Items.GOLD_INGOT)).isEmpty());

        // The NBT round trip is expected to keep the config, the off switch, the pending iron, the
        // open task with 1 gold left, and which keys count as returns.
        var tag = new CompoundTag();
        output.writeToNBT(tag, rig.level.registryAccess());
        var loaded = ItemRegistry.PP2MP_OUTPUT.get().createPart();
        loaded.readFromNBT(tag, rig.level.registryAccess());
        assertEquals(output.getData().getConfig(), loaded.getData().getConfig());
        assertFalse(loaded.getData().isConfigSyncSwitch());
        assertEquals(Map.of(Rig.IRON, 2L), loaded.getData().getPendingInputs().get(null));
        assertTrue(loaded.getLogic().isTaskActive());
        assertEquals(Map.of(Rig.GOLD, 1L), loaded.getData().getTasks().values().iterator().next().getProgress().remaining());
        assertTrue(loaded.getLogic().allowsReturned(Rig.GOLD));
        assertFalse(loaded.getLogic().allowsReturned(Rig.IRON));

        // The input's config is changed first. Then the output and the input are written to one
        // buffer and read back in the same order, because each read consumes its own part of the
        // stream. Both configs are expected to arrive intact.
        rig.configure(b -> b.taskAllocationMode(TaskAllocationMode.PRIORITY).taskSplitMode(TaskSplitMode.BATCH)
                .productExtractionQuantity(7));
        var buf = new RegistryFriendlyByteBuf(rig.level.registryAccess());
        output.writeToStream(buf);
        rig.input.writeToStream(buf);
        var client = ItemRegistry.PP2MP_OUTPUT.get().createPart();
        var clientInput = ItemRegistry.PP2MP_INPUT.get().createPart();
        assertTrue(client.readFromStream(buf));
        assertTrue(clientInput.readFromStream(buf));
        assertEquals(output.getData().getConfig(), client.getData().getConfig());
        assertFalse(client.getData().isConfigSyncSwitch());
        assertEquals(rig.input.getData().getConfig(), clientInput.getData().getConfig());
    }
}
