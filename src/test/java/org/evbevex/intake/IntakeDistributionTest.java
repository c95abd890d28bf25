/*
 * Sets up a unit manager with a provider port, an output on one chest and a resource intake, all
 * on the input's frequency. It then feeds the intake and counts what reaches each chest. The tests
 * check the three distribution modes, the port's own filter and limits, and a marker on the
 * intake's filter. They also check active pulling from an inventory above the intake on a timed
 * interval, with leftovers kept in the intake's buffer. JUnit creates a new instance for each
 * test, so the fields build a fresh setup every time.
 */
package org.evbevex.intake;

import static org.evbevex.TestWorld.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.menu.slot.FakeSlot;
import appeng.me.helpers.MachineSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.evbevex.TestWorld;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakeMenu;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.part.unit.port.part.Pp2mpUnitProviderPortPart;
import org.evbevex.pattern.Players;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.Test;

/** An intake on the input's frequency feeding an output's chest (first target) and a provider port's chest. */
class IntakeDistributionTest {
    /**
     * The intake sits at x = 8 and the output's chest at x = 4, both at y 64.
     */
    private static final BlockPos INTAKE = new BlockPos(8, 64, 0), OUTPUT_CHEST = new BlockPos(4, 64, 0);
    private final UnitRig rig = new UnitRig();
    /**
     * Field initializers run in declaration order, so the chests exist before the output and the
     * port are placed against them.
     */
    private final ChestBlockEntity outputChest = chest(OUTPUT_CHEST);
    private final ChestBlockEntity portChest = chest(UnitRig.MANAGER.relative(Direction.NORTH));
    private final Pp2mpOutputPart output = Parts.place(rig.player, OUTPUT_CHEST.relative(Direction.UP), Direction.DOWN,
            ItemRegistry.PP2MP_OUTPUT.get());
    private final Pp2mpUnitProviderPortPart port = rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_PROVIDER.get());
    private final Pp2mpResourceIntakePart intake = Parts.place(rig.player, INTAKE, Direction.UP,
            ItemRegistry.PP2MP_RESOURCE_INTAKE.get());
    private final Pp2mpResourceIntakeMenu menu;
    private final IItemHandler handler;

    IntakeDistributionTest() {
        // One grid joins the manager, the output and the intake. A card exported from rig.input
        // then binds the output and the intake to the input's frequency.
        TestWorld.grid(rig.manager.getGridNode(), output.getGridNode(), intake.getGridNode());
        var card = rig.card(rig.input);
        Parts.use(rig.player, output, card, false);
        Parts.use(rig.player, intake, card, false);
        menu = Parts.menu(rig.player, intake);
        handler = rig.level.getCapability(Capabilities.ItemHandler.BLOCK, INTAKE, Direction.UP);
    }

    private ChestBlockEntity chest(BlockPos pos) {
        rig.level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        return (ChestBlockEntity) rig.level.getBlockEntity(pos);
    }

    /** Inserts one item at a time, count times; returns how many were refused. */
    private int insert(Item item, int count) {
        // Inserting one ingot at a time lets round robin alternate per item and lets limits be
        // reached item by item.
        int refused = 0;
        for (int i = 0; i < count; i++) {
            refused += handler.insertItem(0, new ItemStack(item), false).getCount();
        }
        return refused;
    }

    @Test
    void distributionModesSplitAcrossOutputsAndProviderPorts() {
        // Round robin, the intake's starting mode: four single ingots alternate, 2 to each chest.
        assertEquals(0, insert(Items.IRON_INGOT, 4));
        assertEquals(2, count(outputChest, Items.IRON_INGOT), "round robin");
        assertEquals(2, count(portChest, Items.IRON_INGOT));

        // Mode 1, priority: all 3 go to the output, the first target, for 2 + 3 = 5.
        menu.setDistributionMode(1);
        assertEquals(0, insert(Items.IRON_INGOT, 3));
        assertEquals(5, count(outputChest, Items.IRON_INGOT), "priority: always the first");

        // Mode 2, even: one stack of 4 gold splits into 2 and 2.
        menu.setDistributionMode(2);
        assertEquals(0, handler.insertItem(0, new ItemStack(Items.GOLD_INGOT, 4), false).getCount());
        assertEquals(2, count(outputChest, Items.GOLD_INGOT), "even");
        assertEquals(2, count(portChest, Items.GOLD_INGOT));

        // The ME storage and generic faces take in the same way; no target stores fluids, so the fluid face refuses them.
        var storage = rig.level.getCapability(AECapabilities.ME_STORAGE, INTAKE, Direction.UP);
        // Each further insert of 2 gold splits evenly again, bringing both chests from 2 to 4.
        assertEquals(2, storage.insert(AEItemKey.of(Items.GOLD_INGOT), 2, Actionable.MODULATE, new MachineSource(intake)));
        var generic = rig.level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, INTAKE, Direction.UP);
        assertEquals(2, generic.insert(0, AEItemKey.of(Items.GOLD_INGOT), 2, Actionable.MODULATE));
        assertEquals(4, count(outputChest, Items.GOLD_INGOT));
        assertEquals(4, count(portChest, Items.GOLD_INGOT));
        var fluids = rig.level.getCapability(Capabilities.FluidHandler.BLOCK, INTAKE, Direction.UP);
        assertEquals(0, fluids.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
    }

    @Test
    void providerPortKeepsToItsFilterMarkersAndLimits() {
        menu.setDistributionMode(2);
        // The port's own filter, set on the joined client's menu: sync off, a gold marker, limit 3.
        var client = Players.join(rig.player);
        // Using the port with an empty hand opens its filter menu, which the joined client then
        // holds.
        Parts.use(rig.player, port, ItemStack.EMPTY, false);
        var filter = (Pp2mpProviderFilterMenu) client.containerMenu;
        filter.setSynced(false);
        rig.level.tick();
        ((FakeSlot) filter.getSlot(0)).setFilterTo(new ItemStack(Items.GOLD_INGOT));
        rig.level.tick();
        filter.setLimit(0, AEItemKey.of(Items.GOLD_INGOT), 0, 3, filter.getBinding());
        // The port's gold-only filter refuses iron, so all 4 go to the output's chest.
        assertEquals(0, handler.insertItem(0, new ItemStack(Items.IRON_INGOT, 4), false).getCount());
        assertEquals(4, count(outputChest, Items.IRON_INGOT));
        assertEquals(0, count(portChest, Items.IRON_INGOT));
        // Eight single gold ingots: the port stops at its limit of 3 and the output takes the
        // other 5.
        insert(Items.GOLD_INGOT, 8);
        assertEquals(3, count(portChest, Items.GOLD_INGOT));
        assertEquals(5, count(outputChest, Items.GOLD_INGOT));

        // A marker on the intake's filter, which the synced output copies, refuses what it does not name.
        intake.getProviderFilter().setMarker(0, new GenericStack(AEItemKey.of(Items.GOLD_INGOT), 0));
        // The port's own filter is also gold-only, so no target is left for iron and the one ingot
        // is refused.
        assertEquals(1, insert(Items.IRON_INGOT, 1));
    }

    @Test
    void activePullTakesItsQuantityEveryIntervalAndKeepsLeftoversPending() {
        var iron = AEItemKey.of(Items.IRON_INGOT);
        // 10 iron in a chest directly above the intake is the pull source.
        var source = chest(INTAKE.relative(Direction.UP));
        source.setItem(0, new ItemStack(Items.IRON_INGOT, 10));
        // A second output on the output chest: both plan on its room for 2, so what it cannot take waits pending.
        Pp2mpOutputPart second = Parts.place(rig.player, OUTPUT_CHEST.relative(Direction.EAST), Direction.WEST,
                ItemRegistry.PP2MP_OUTPUT.get());
        TestWorld.grid(rig.manager.getGridNode(), second.getGridNode());
        Parts.use(rig.player, second, rig.card(rig.input), false);
        // The output chest is left with room for exactly 2 iron: 62 in slot 0 and every other slot
        // full of gold.
        outputChest.setItem(0, new ItemStack(Items.IRON_INGOT, 62));
        for (int slot = 1; slot < outputChest.getContainerSize(); slot++) {
            outputChest.setItem(slot, new ItemStack(Items.GOLD_INGOT, 64));
        }
        // Priority mode, 4 per pull, every 5 ticks.
        menu.setDistributionMode(1);
        menu.setExtractionQuantity(4);
        menu.setExtractionInterval(5);
        rig.tick(1);
        assertEquals(10, source.getItem(0).getCount(), "pull is off");
        menu.setActivePull(true);
        // One pull takes 4, leaving 6 in the source. 2 fill the chest to 64, and the other 2 wait
        // in the intake's buffer.
        rig.tick(1);
        assertEquals(6, source.getItem(0).getCount());
        assertEquals(64, count(outputChest, Items.IRON_INGOT));
        assertEquals(new GenericStack(iron, 2), intake.getData().getBuffer().getStack(0));

        // Freeing slot 1 lets the next tick flush the 2 pending ingots into the chest, 64 + 2 =
        // 66.
        outputChest.setItem(1, ItemStack.EMPTY);
        rig.tick(1);
        assertEquals(66, count(outputChest, Items.IRON_INGOT), "pending flushed");
        assertTrue(intake.getData().getBuffer().isEmpty());
        rig.tick(3);
        assertEquals(6, source.getItem(0).getCount(), "not due before the interval");
        // Over 30 more ticks the remaining 6 are pulled and delivered, 66 + 6 = 72.
        rig.tick(30);
        assertEquals(72, count(outputChest, Items.IRON_INGOT));
    }
}
