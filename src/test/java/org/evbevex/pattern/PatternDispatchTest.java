/*
 * Runs a full dispatch of an encoded pattern through the unit rig. An input part acts as the
 * crafting machine, with a drop port north of the manager and a place port south of it. The
 * pattern's first input, 4 speed cards, is marked DROP, and its second, 2 IO port items, is marked
 * PLACE. After the input menu switches task splitting to BATCH and the pattern is pushed, five rig
 * ticks must drop items by the north port, place an IO port block to the south, and leave one
 * batch unit remaining.
 */
package org.evbevex.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.evbevex.TestWorld;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.Test;

class PatternDispatchTest {

    @Test
    void decodedPatternIsSplitByBatchCountAndSentToDropAndPlacePorts() {
        var rig = new UnitRig();
        var level = rig.level;
        rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_DROP.get());
        rig.port(Direction.SOUTH, ItemRegistry.PP2MP_UNIT_PORT_PLACE.get());

        var cards = new GenericStack(AEItemKey.of(AEItems.SPEED_CARD), 4);
        var blocks = new GenericStack(AEItemKey.of(ItemRegistry.IO_PORT.get()), 2);
        // Modes are set by input index: 0 is the speed cards, 1 the IO port items.
        var config = MaterialOutputAttr.EMPTY.withMode(0, MaterialOutputMode.DROP).withMode(1, MaterialOutputMode.PLACE);
        var pattern = Patterns.encoded(new GenericStack[] {cards, blocks},
                new GenericStack[] {new GenericStack(AEItemKey.of(AEItems.BLANK_PATTERN), 2)}, config, 2, null);
        var details = assertInstanceOf(Pp2mpPatternDetails.class, PatternDetailsHelper.decodePattern(pattern, level));

        var machine = level.getCapability(AECapabilities.CRAFTING_MACHINE, UnitRig.INPUT, Direction.UP);
        // The crafting-machine capability on the input position's top face is the rig's input part
        // itself.
        assertSame(rig.input, machine);
        Parts.use(rig.player, rig.input, ItemStack.EMPTY, false);
        var inputMenu = assertInstanceOf(Pp2mpInputMenu.class, rig.player.containerMenu);
        // One cycle from the starting split mode lands on BATCH, as the next assertion checks.
        inputMenu.cycleTaskSplitMode();
        assertEquals(TaskSplitMode.BATCH, rig.input.getData().getConfig().taskSplitMode());
        assertTrue(machine.acceptsPlans());
        // The counters hold exactly the stacks the pattern asks for, and the push arrives from the
        // east.
        assertTrue(machine.pushPattern(details, TestWorld.counters(cards, blocks), Direction.EAST));
        rig.tick(5);

        var dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(UnitRig.MANAGER.relative(Direction.NORTH)).inflate(1));
        // Counts are summed over every item entity within one block of the north port: only 2 of
        // the 4 cards are there after five ticks.
        assertEquals(2, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
        assertSame(BlockRegistry.IO_PORT.get(), level.getBlockState(UnitRig.MANAGER.relative(Direction.SOUTH)).getBlock());
        // One batch unit is still remaining after those five ticks.
        assertEquals(1, rig.input.getData().getBatchRemainingUnits());
    }
}
