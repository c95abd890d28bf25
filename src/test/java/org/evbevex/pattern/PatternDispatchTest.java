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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.evbevex.TestWorld;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class PatternDispatchTest {

    @Test
    void decodedPatternIsSplitByBatchCountAndSentToDropAndPlacePorts() {
        var level = TestWorld.level();
        var rig = new Rig(level, new BlockPos(0, 64, 0));
        rig.port(ItemRegistry.PP2MP_UNIT_PORT_DROP.get(), Direction.NORTH);
        rig.port(ItemRegistry.PP2MP_UNIT_PORT_PLACE.get(), Direction.SOUTH);
        rig.link();

        var cards = new GenericStack(AEItemKey.of(AEItems.SPEED_CARD), 4);
        var blocks = new GenericStack(AEItemKey.of(ItemRegistry.IO_PORT.get()), 2);
        var config = MaterialOutputAttr.EMPTY.withMode(0, MaterialOutputMode.DROP).withMode(1, MaterialOutputMode.PLACE);
        var pattern = Patterns.encoded(new GenericStack[] {cards, blocks},
                new GenericStack[] {new GenericStack(AEItemKey.of(AEItems.BLANK_PATTERN), 2)}, config, 2, null);
        var details = assertInstanceOf(Pp2mpPatternDetails.class, PatternDetailsHelper.decodePattern(pattern, level));

        var machine = level.getCapability(AECapabilities.CRAFTING_MACHINE, rig.bus, Direction.EAST);
        assertSame(rig.input, machine);
        Players.useOn(rig.player, rig.bus, Direction.EAST);
        var inputMenu = assertInstanceOf(Pp2mpInputMenu.class, rig.player.containerMenu);
        inputMenu.cycleTaskSplitMode();
        assertEquals(TaskSplitMode.BATCH, rig.input.getData().getConfig().taskSplitMode());
        assertTrue(machine.acceptsPlans());
        assertTrue(machine.pushPattern(details, TestWorld.counters(cards, blocks), Direction.EAST));
        rig.tick(5);

        var dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(rig.bus.relative(Direction.NORTH)).inflate(1));
        assertEquals(2, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
        assertSame(BlockRegistry.IO_PORT.get(), level.getBlockState(rig.bus.relative(Direction.SOUTH)).getBlock());
        assertEquals(1, rig.input.getData().getBatchRemainingUnits());
    }
}
