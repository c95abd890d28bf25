/*
 * Runs whole tasks through a UnitRig to check the unit manager end to end. The first test pushes
 * one pattern whose four inputs have different output modes and checks that each input arrives
 * through the port on the matching side. The second configures a redstone port through the
 * manager's menu and reads its pulse tick by tick. It then checks that binding is refused while a
 * task runs, and finally resets the task and syncs the config from the input again.
 */
package org.evbevex.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitRedstonePortPart;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class UnitTaskTest {

    @Test
    void managerAcceptsTaskAndTransferDropAndPlacePortsDeliver() {
        var rig = new UnitRig();
        // The sides used in this test are NORTH for dropping, SOUTH and EAST for placing, and WEST
        // for transferring into a chest.
        rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_DROP.get());
        rig.port(Direction.SOUTH, ItemRegistry.PP2MP_UNIT_PORT_PLACE.get());
        rig.port(Direction.EAST, ItemRegistry.PP2MP_UNIT_PORT_PLACE.get());
        var water = new GenericStack(AEFluidKey.of(Fluids.WATER), 1000);
        var iron = new GenericStack(AEItemKey.of(Items.IRON_INGOT), 5);
        // This chest is the inventory the western transfer port is expected to fill, which is
        // checked at its slot 0 below.
        rig.level.setBlockAndUpdate(UnitRig.MANAGER.relative(Direction.WEST), Blocks.CHEST.defaultBlockState());
        rig.port(Direction.WEST, ItemRegistry.PP2MP_UNIT_PORT_TRANSFER.get());
        var patternItem = AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get());
        var block = AEItemKey.of(ItemRegistry.IO_PORT.get());
        // The input order fixes each mode's slot. Slot 0 is 3 pattern items with DROP, slot 1 is 1
        // IO_PORT item with PLACE, slot 2 is 1000 units of water with PLACE, and slot 3 is 5 iron
        // ingots with NORMAL. The assertions below expect these at the dropping port, the southern
        // placer, the eastern placer and the chest, in that order.
        var pattern = rig.pattern(List.of(new GenericStack(patternItem, 3), new GenericStack(block, 1), water, iron),
                List.of(new GenericStack(AEItemKey.of(ItemRegistry.COMPONENT_PLACER.get()), 1)),
                MaterialOutputMode.DROP, MaterialOutputMode.PLACE, MaterialOutputMode.PLACE, MaterialOutputMode.NORMAL);

        // The pushed stacks match the pattern inputs one to one.
        assertTrue(rig.push(pattern, new GenericStack(patternItem, 3), new GenericStack(block, 1), water, iron));
        // The task is already active when push returns, before any tick has run.
        assertTrue(rig.manager.getLogic().isTaskActive());
        // Five ticks give every input time to be delivered, and everything checked afterwards is
        // read from the world.
        rig.tick(5);

        var front = UnitRig.MANAGER.relative(Direction.NORTH);
        var dropped = rig.level.getEntitiesOfClass(ItemEntity.class, new AABB(front));
        // Counts are summed over every item entity in the block space north of the manager, so the
        // check holds whether the 3 items fell as one entity or as several.
        assertEquals(3, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
        // The IO_PORT item placed to the south shows up as BlockRegistry's IO_PORT block. The 1000
        // units of water placed to the east show up as a water block.
        assertEquals(BlockRegistry.IO_PORT.get(), rig.level.getBlockState(UnitRig.MANAGER.relative(Direction.SOUTH)).getBlock());
        var chest = (ChestBlockEntity) rig.level.getBlockEntity(UnitRig.MANAGER.relative(Direction.WEST));
        assertEquals(5, chest.getItem(0).getCount());
        assertEquals(Blocks.WATER, rig.level.getBlockState(UnitRig.MANAGER.relative(Direction.EAST)).getBlock());
        // An empty planned send shows that nothing is left waiting to go out once all four slots
        // are delivered.
        assertTrue(rig.manager.getData().getPlannedSend().isEmpty());
    }

    @Test
    void managerMenuConfiguresRedstonePortPulse() {
        var rig = new UnitRig();
        rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_DROP.get());
        // The declared type fixes port's generic result to the redstone port class, so its power
        // can be read below.
        Pp2mpUnitRedstonePortPart redstone = rig.port(Direction.UP, ItemRegistry.PP2MP_UNIT_PORT_REDSTONE.get());
        Pp2mpUnitManagerMenu menu = Parts.menu(rig.player, rig.manager);
        // The new config keeps the manager's current general part and replaces only the page part,
        // with a PULSE redstone setting of 6, 2 and 5.
        var config = new UnitConfig(rig.manager.getData().getConfig().general(), new UnitPageConfig(false,
                OutputPortMode.NORMAL, RedstonePortParam.of(RedstoneMode.PULSE, (short) 6, (short) 2, (short) 5)));
        // Refused while synced from the input.
        menu.configChange(config);
        assertNotEquals(config, rig.manager.getData().getConfig());
        menu.switchChange(false);
        menu.configChange(config);
        assertEquals(config, rig.manager.getData().getConfig());

        var patternItem = AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get());
        var pattern = rig.pattern(List.of(new GenericStack(patternItem, 1)),
                List.of(new GenericStack(AEItemKey.of(ItemRegistry.COMPONENT_PLACER.get()), 1)), MaterialOutputMode.DROP);
        assertTrue(rig.push(pattern, new GenericStack(patternItem, 1)));
        var powers = new StringBuilder();
        // Each of the seven steps ticks once and then records the power. The expected string
        // "6600066" reads as strength 6 for two ticks, 0 for three ticks, then 6 again from the
        // sixth tick, so the pulse repeats every five ticks.
        for (int i = 0; i < 7; i++) {
            rig.tick(1);
            powers.append(redstone.isProvidingStrongPower());
            // Each tick also checks that the port's strong power actually reaches the block above
            // the manager.
            assertEquals(redstone.isProvidingStrongPower() > 0, rig.level.hasNeighborSignal(UnitRig.MANAGER.relative(Direction.UP)));
        }
        assertEquals("6600066", powers.toString());

        // While the task runs, the manager loads no card and ports do not rebind to it.
        Parts.use(rig.player, rig.manager, rig.card(rig.input), false);
        assertEquals("message.ae2_batchcraft.load_frequency.working", rig.player.messages.getLast().getString());
        var port = Parts.place(rig.player, UnitRig.MANAGER, Direction.DOWN, ItemRegistry.PP2MP_UNIT_PORT_DROP.get());
        Parts.use(rig.player, port, rig.card(rig.manager), false);
        // Parts.place is generic and port is declared with var, so it is cast to reach isBoundTo.
        assertFalse(((Pp2mpUnitPortPart) port).isBoundTo(rig.manager));

        menu = Parts.menu(rig.player, rig.manager);
        menu.resetTaskState();
        // Two ticks after the reset, the task state is gone and the redstone port has dropped back
        // to 0.
        rig.tick(2);
        assertFalse(rig.manager.getLogic().hasTaskState());
        assertEquals(0, redstone.isProvidingStrongPower());
        // Switching sync back on makes the manager's config equal a UnitConfig built from the
        // input's config, replacing the PULSE page set earlier.
        menu.switchChange(true);
        assertEquals(new UnitConfig(rig.input.getData().getConfig()), rig.manager.getData().getConfig());
        // Opening the provider filter replaces the player's open container menu, which is what the
        // instance check reads.
        menu.openProviderFilter();
        assertInstanceOf(Pp2mpProviderFilterMenu.class, rig.player.containerMenu);
    }
}
