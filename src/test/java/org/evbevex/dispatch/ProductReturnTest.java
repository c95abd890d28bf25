/*
 * Checks that products handed back to an output end up in grid storage and close the output's
 * task. Products may be pulled from the chest the output faces, or pushed in through its item,
 * fluid, ME-storage or generic-inventory capabilities. The tests also show how the return mode
 * decides which stacks are accepted and which count toward the task. Storage is read through
 * rig.stored, and the provider's return inventory is expected to be empty once products are passed
 * on.
 */
package org.evbevex.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import appeng.me.helpers.PlayerSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.evbevex.TestWorld;
import org.evbevex.core.unit.ReturnMode;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.junit.jupiter.api.Test;

/** Products come back through the output into the provider's return inventory and complete the task. */
class ProductReturnTest {

    private static <T> T capability(Rig rig, BlockCapability<T, Direction> cap,
            Pp2mpOutputPart output) {
        // Returns the capability the level exposes at the output's block position on the output's
        // face, the same lookup a neighbouring machine makes.
        return rig.level.getCapability(cap, output.getBlockEntity().getBlockPos(), output.getSide());
    }

    /**
     * With interval 5 and quantity 1, a gold ingot placed in the chest is still there one tick
     * later and gone within six more. The 2 iron inputs stay, since only declared products are
     * extracted.
     */
    @Test
    void productsInTheFacedInventoryAreExtractedOnTheIntervalAndCompleteTheTask() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        rig.configure(b -> b.returnMode(ReturnMode.STRICT_IGNORE_NBT).productExtraction(true)
                .productExtractionInterval((short) 5).productExtractionQuantity(1));
        var output = rig.outputs.getFirst();
        var chest = rig.chests.getFirst();
        assertTrue(rig.push(pattern, 2));
        rig.tick(1);
        assertEquals(2, TestWorld.count(chest, Items.IRON_INGOT));
        chest.setItem(5, new ItemStack(Items.GOLD_INGOT, 1));
        rig.tick(1);
        assertEquals(1, TestWorld.count(chest, Items.GOLD_INGOT));
        rig.tick(6);
        assertEquals(0, TestWorld.count(chest, Items.GOLD_INGOT));
        assertEquals(2, TestWorld.count(chest, Items.IRON_INGOT));
        assertEquals(1, rig.stored(Rig.GOLD));
        assertFalse(output.getLogic().isTaskActive());
        assertTrue(rig.provider.getLogic().getReturnInv().isEmpty());
    }

    @Test
    void productsPushedThroughTheOutputsCapabilitiesTakeTheSameRoad() {
        var rig = new Rig(1);
        var pattern = rig.ironToGold(2);
        var output = rig.outputs.getFirst();
        // Non-blocking, so all three pushes go to the one output, which then expects 3 gold. One
        // ingot comes back through each of three capabilities, and together they close the task.
        rig.configure(b -> b.blocking(false));
        for (int i = 0; i < 3; i++) {
            assertTrue(rig.push(pattern, 2));
            rig.tick(1);
        }
        var left = capability(rig, Capabilities.ItemHandler.BLOCK, output)
                .insertItem(0, new ItemStack(Items.GOLD_INGOT, 1), false);
        assertTrue(left.isEmpty());
        // ME storage insert reports the amount inserted, whereas the item handler returns the
        // remainder.
        assertEquals(1, capability(rig, AECapabilities.ME_STORAGE, output)
                .insert(Rig.GOLD, 1, Actionable.MODULATE, new PlayerSource(rig.player)));
        assertEquals(1, capability(rig, AECapabilities.GENERIC_INTERNAL_INV, output)
                .insert(0, Rig.GOLD, 1, Actionable.MODULATE));
        assertEquals(3, rig.stored(Rig.GOLD));
        assertFalse(output.getLogic().isTaskActive());

        var water = AEFluidKey.of(Fluids.WATER);
        // A 1000-unit water product returns through the fluid handler, whose fill reports the
        // amount accepted.
        assertTrue(rig.push(rig.pattern(List.of(new GenericStack(Rig.IRON, 2)), List.of(new GenericStack(water, 1000))), 2));
        rig.tick(1);
        assertEquals(1000, capability(rig, Capabilities.FluidHandler.BLOCK, output)
                .fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, rig.stored(water));
        assertFalse(output.getLogic().isTaskActive());
    }

    @Test
    void returnModeDecidesWhatCounts() {
        var rig = new Rig(1);
        var pattern = rig.pattern(List.of(new GenericStack(Rig.IRON, 2)), List.of(new GenericStack(Rig.GOLD, 2)));
        var output = rig.outputs.getFirst();
        var tagged = new ItemStack(Items.GOLD_INGOT);
        tagged.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
        var named = new ItemStack(Items.GOLD_INGOT);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("named"));
        Function<ItemStack, ItemStack> handler = stack ->
                capability(rig, Capabilities.ItemHandler.BLOCK, output).insertItem(0, stack, false);

        assertTrue(rig.push(pattern, 2));
        rig.tick(1);
        assertTrue(handler.apply(new ItemStack(Items.IRON_INGOT)).isEmpty());
        assertEquals(1, rig.stored(Rig.IRON));
        assertTrue(output.getLogic().isTaskActive());

        rig.configure(b -> b.returnMode(ReturnMode.STRICT_FULL));
        assertEquals(1, handler.apply(new ItemStack(Items.IRON_INGOT)).getCount());
        assertEquals(1, handler.apply(tagged.copy()).getCount());

        rig.configure(b -> b.returnMode(ReturnMode.STRICT_IGNORE_NBT));
        assertEquals(1, handler.apply(named.copy()).getCount());
        assertTrue(handler.apply(tagged.copy()).isEmpty());
        assertTrue(output.getLogic().isTaskActive());

        rig.configure(b -> b.returnMode(ReturnMode.STRICT_CHECK_RID));
        assertEquals(1, handler.apply(new ItemStack(Items.IRON_INGOT)).getCount());
        assertTrue(handler.apply(named.copy()).isEmpty());
        assertFalse(output.getLogic().isTaskActive());
        assertEquals(1, rig.stored(AEItemKey.of(tagged)));
        assertEquals(1, rig.stored(AEItemKey.of(named)));
    }
}
