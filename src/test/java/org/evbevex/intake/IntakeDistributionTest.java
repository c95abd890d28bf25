package org.evbevex.intake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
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
import net.neoforged.neoforge.items.IItemHandler;
import org.evbevex.TestWorld;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakeMenu;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.part.unit.port.part.Pp2mpUnitProviderPortPart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.Test;

/** An intake on the input's frequency feeding an output's chest (first target) and a provider port's chest. */
class IntakeDistributionTest {
    private static final BlockPos INTAKE = new BlockPos(8, 64, 0), OUTPUT_CHEST = new BlockPos(4, 64, 0);
    private final UnitRig rig = new UnitRig();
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
        TestWorld.grid(rig.manager.getGridNode(), output.getGridNode(), intake.getGridNode());
        var card = rig.card(rig.input);
        Parts.use(rig.player, output, card, false);
        Parts.use(rig.player, intake, card, false);
        Parts.use(rig.player, intake, ItemStack.EMPTY, false);
        menu = (Pp2mpResourceIntakeMenu) rig.player.containerMenu;
        handler = rig.level.getCapability(Capabilities.ItemHandler.BLOCK, INTAKE, Direction.UP);
    }

    private ChestBlockEntity chest(BlockPos pos) {
        rig.level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        return (ChestBlockEntity) rig.level.getBlockEntity(pos);
    }

    private static int count(ChestBlockEntity chest, Item item) {
        int total = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            total += chest.getItem(slot).getItem() == item ? chest.getItem(slot).getCount() : 0;
        }
        return total;
    }

    /** Inserts one item at a time, count times; returns how many were refused. */
    private int insert(Item item, int count) {
        int refused = 0;
        for (int i = 0; i < count; i++) {
            refused += handler.insertItem(0, new ItemStack(item), false).getCount();
        }
        return refused;
    }

    @Test
    void distributionModesSplitAcrossOutputsAndProviderPorts() {
        assertEquals(0, insert(Items.IRON_INGOT, 4));
        assertEquals(2, count(outputChest, Items.IRON_INGOT), "round robin");
        assertEquals(2, count(portChest, Items.IRON_INGOT));

        menu.setDistributionMode(1);
        assertEquals(0, insert(Items.IRON_INGOT, 3));
        assertEquals(5, count(outputChest, Items.IRON_INGOT), "priority: always the first");

        menu.setDistributionMode(2);
        assertEquals(0, handler.insertItem(0, new ItemStack(Items.GOLD_INGOT, 4), false).getCount());
        assertEquals(2, count(outputChest, Items.GOLD_INGOT), "even");
        assertEquals(2, count(portChest, Items.GOLD_INGOT));

        // No target stores fluids, so the ME storage face refuses them.
        var storage = rig.level.getCapability(AECapabilities.ME_STORAGE, INTAKE, Direction.UP);
        assertEquals(0, storage.insert(AEFluidKey.of(Fluids.WATER), 1000, Actionable.MODULATE, new MachineSource(intake)));
    }

    @Test
    void providerPortKeepsToItsFilterMarkersAndLimits() {
        port.setProviderSync(false);
        port.getProviderFilter().setMarker(0, new GenericStack(AEItemKey.of(Items.GOLD_INGOT), 0));
        port.getProviderFilter().setLimit(0, 3);
        menu.setDistributionMode(2);
        assertEquals(0, handler.insertItem(0, new ItemStack(Items.IRON_INGOT, 4), false).getCount());
        assertEquals(4, count(outputChest, Items.IRON_INGOT));
        assertEquals(0, count(portChest, Items.IRON_INGOT));
        insert(Items.GOLD_INGOT, 8);
        assertEquals(3, count(portChest, Items.GOLD_INGOT));
        assertEquals(5, count(outputChest, Items.GOLD_INGOT));

        // The intake's own filter refuses what no marker names.
        intake.getProviderFilter().setMarker(0, new GenericStack(AEItemKey.of(Items.GOLD_INGOT), 0));
        assertEquals(1, insert(Items.IRON_INGOT, 1));
    }

    @Test
    void activePullTakesItsQuantityEveryIntervalAndFlushesPending() {
        var source = chest(INTAKE.relative(Direction.UP));
        source.setItem(0, new ItemStack(Items.IRON_INGOT, 10));
        menu.setDistributionMode(1);
        menu.setExtractionQuantity(4);
        menu.setExtractionInterval(5);
        rig.tick(1);
        assertEquals(0, count(outputChest, Items.IRON_INGOT), "pull is off");
        menu.setActivePull(true);
        rig.tick(1);
        assertEquals(4, count(outputChest, Items.IRON_INGOT));
        rig.tick(4);
        assertEquals(4, count(outputChest, Items.IRON_INGOT), "not due before the interval");
        rig.tick(30);
        assertEquals(10, count(outputChest, Items.IRON_INGOT));

        intake.getData().getBuffer().insert(0, AEItemKey.of(Items.GOLD_INGOT), 3, Actionable.MODULATE);
        rig.tick(1);
        assertEquals(3, count(outputChest, Items.GOLD_INGOT));
        assertTrue(intake.getData().getBuffer().isEmpty());
    }
}
