/*
 * Follows one task through every way products come back to a unit manager. A pattern with a single
 * DROP input sends the pattern item out of the north drop port and expects five products. The test
 * returns them through a filtered return port and an extract port that pulls from a chest. It then
 * uses a collect port that takes an item entity and a water source above, and a break port that
 * breaks the block in front. Once all five are stored, the task state is cleared.
 */
package org.evbevex.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortPart;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class UnitReturnTest {

    @Test
    void productsComeBackThroughReturnExtractCollectAndBreakPorts() {
        var rig = new UnitRig();
        var m = UnitRig.MANAGER;
        var placer = AEItemKey.of(ItemRegistry.COMPONENT_PLACER.get());
        var iron = AEItemKey.of(Items.IRON_INGOT);
        var gold = AEItemKey.of(Items.GOLD_INGOT);
        var block = AEItemKey.of(ItemRegistry.IO_PORT.get());
        var water = AEFluidKey.of(Fluids.WATER);
        var patternItem = AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get());
        rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_DROP.get());
        // Port sides are north drop, east return, west extract with a chest, up collect and south
        // break.
        Pp2mpUnitInputTypePortPart returnPort = rig.port(Direction.EAST, ItemRegistry.PP2MP_UNIT_PORT_RETURN.get());
        // The chest is placed and filled before the extract port is added.
        rig.level.setBlockAndUpdate(m.relative(Direction.WEST), Blocks.CHEST.defaultBlockState());
        var chest = (ChestBlockEntity) rig.level.getBlockEntity(m.relative(Direction.WEST));
        chest.setItem(0, new ItemStack(Items.IRON_INGOT, 2));
        rig.port(Direction.WEST, ItemRegistry.PP2MP_UNIT_PORT_EXTRACT.get());
        rig.port(Direction.UP, ItemRegistry.PP2MP_UNIT_PORT_COLLECT.get());
        rig.port(Direction.SOUTH, ItemRegistry.PP2MP_UNIT_PORT_BREAK.get());

        // The return port takes everything but iron: an iron marker and an inverter card, set in its menu.
        Pp2mpUnitInputTypePortMenu portMenu = Parts.menu(rig.player, returnPort);
        portMenu.setFilter(0, new ItemStack(Items.IRON_INGOT));
        rig.player.getInventory().setItem(9, new ItemStack(AEItems.INVERTER_CARD));
        // Shift-clicking the card from player inventory slot 9 moves it into the port's upgrade
        // slot. The slot index is looked up in the menu rather than fixed.
        portMenu.quickMoveStack(rig.player, portMenu.slots.indexOf(portMenu.slots.stream()
                .filter(slot -> slot.getItem().getItem() == AEItems.INVERTER_CARD.asItem()).findFirst().orElseThrow()));
        assertTrue(returnPort.getUpgrades().isInstalled(AEItems.INVERTER_CARD));

        // Expected products are one placer, two iron, three gold, one IO port block and 1000 mB of
        // water.
        var pattern = rig.pattern(List.of(new GenericStack(patternItem, 1)), List.of(new GenericStack(placer, 1),
                new GenericStack(iron, 2), new GenericStack(gold, 3), new GenericStack(block, 1),
                new GenericStack(water, 1000)), MaterialOutputMode.DROP);
        assertTrue(rig.push(pattern, new GenericStack(patternItem, 1)));
        rig.tick(2);

        var handler = rig.level.getCapability(Capabilities.ItemHandler.BLOCK, m, Direction.EAST);
        // Iron matches the marker, and the inverter turns the filter into a deny list, so both
        // iron are handed back.
        assertEquals(2, handler.insertItem(0, new ItemStack(Items.IRON_INGOT, 2), false).getCount());
        // The placer is not iron, so it is taken whole and reaches storage.
        assertEquals(0, handler.insertItem(0, new ItemStack(ItemRegistry.COMPONENT_PLACER.get()), false).getCount());
        assertEquals(1, rig.stored(placer));
        // Iron still arrives, from the chest through the extract port.
        assertEquals(2, rig.stored(iron), "pulled from the chest by the extract port");

        var above = m.relative(Direction.UP);
        rig.level.addFreshEntity(new ItemEntity(rig.level, above.getX() + 0.5, above.getY() + 0.5, above.getZ() + 0.5,
                new ItemStack(Items.GOLD_INGOT, 3)));
        rig.level.setBlockAndUpdate(above, Blocks.WATER.defaultBlockState());
        // Waits 21 ticks so the collect port picks up the item entity and drains the water source.
        rig.tick(21);
        assertEquals(3, rig.stored(gold));
        assertEquals(1000, rig.stored(water));
        // The source block is gone once its water is collected.
        assertTrue(rig.level.getBlockState(above).isAir());

        // Without break pickup the block is broken and its drop is not taken; with it, the drop comes back.
        Pp2mpUnitManagerMenu menu = Parts.menu(rig.player, rig.manager);
        menu.switchChange(false);
        var front = m.relative(Direction.SOUTH);
        for (boolean pickup : new boolean[] {false, true}) {
            var config = rig.manager.getData().getConfig();
            // Only break pickup changes, and the rest of the config is copied from the current
            // one.
            menu.configChange(new UnitConfig(config.general(),
                    new UnitPageConfig(pickup, config.unit().outputPortMode(), config.unit().redstonePortParam())));
            rig.level.setBlockAndUpdate(front, BlockRegistry.IO_PORT.get().defaultBlockState());
            rig.tick(2);
            // The block is broken in both runs, but only with pickup does its drop reach storage.
            assertTrue(rig.level.getBlockState(front).isAir());
            // `stored(block)` is 0 after the first run and 1 after the second, so the one expected
            // block comes from the second run.
            assertEquals(pickup ? 1 : 0, rig.stored(block));
        }
        assertFalse(rig.manager.getLogic().hasTaskState(), "every product is back, so the task is complete");
    }
}
