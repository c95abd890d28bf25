/*
 * Checks how a unit manager spreads one pattern push over its output ports by mode. It uses drop
 * ports around `UnitRig.MANAGER` and counts the item entities they throw out. Each test sets up
 * ports through their menus and pushes a pattern whose inputs use the given `MaterialOutputMode`
 * values. It then reads whether the push was accepted and how much landed beside each port.
 */
package org.evbevex.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.network.serverbound.SwitchGuisPacket;
import appeng.menu.implementations.PriorityMenu;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class PortAllocationTest {
    private final UnitRig rig = new UnitRig();
    /**
     * A and B are two distinct item keys used only as materials.
     */
    private final AEItemKey A = AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get());
    private final AEItemKey B = AEItemKey.of(ItemRegistry.COMPONENT_PLACER.get());

    private Pp2mpUnitOutputTypePortPart dropPort(Direction side, OutputPortMode mode) {
        Pp2mpUnitOutputTypePortPart port = rig.port(side, ItemRegistry.PP2MP_UNIT_PORT_DROP.get());
        Pp2mpUnitOutputTypePortMenu menu = Parts.menu(rig.player, port);
        menu.setOutputPortMode(mode);
        // While the menu is in synced mode the change is not applied. The port stays NORMAL until
        // `switchChange(false)` turns syncing off, so the mode is set again after that.
        assertEquals(OutputPortMode.NORMAL, port.getData().getOutputPortMode(), "ignored while synced");
        menu.switchChange(false);
        menu.setOutputPortMode(mode);
        menu.setInputPrecheck(false);
        return port;
    }

    private boolean push(List<GenericStack> inputs, MaterialOutputMode... modes) {
        // The output is always one IO port item. These tests look only at where the inputs go.
        var pattern = rig.pattern(inputs, List.of(new GenericStack(AEItemKey.of(ItemRegistry.IO_PORT.get()), 1)), modes);
        return rig.push(pattern, inputs.toArray(GenericStack[]::new));
    }

    private long dropped(Direction side, AEKey what) {
        // Waits three ticks so delivery and dropping are done before counting.
        rig.tick(3);
        // Sums the counts of dropped stacks of the given item in the block space next to the
        // manager on that side.
        return rig.level.getEntitiesOfClass(ItemEntity.class, new AABB(UnitRig.MANAGER.relative(side))).stream()
                .filter(e -> what.equals(AEItemKey.of(e.getItem()))).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void singlePortsTakeOneOperationEach() {
        dropPort(Direction.NORTH, OutputPortMode.SINGLE);
        dropPort(Direction.WEST, OutputPortMode.SINGLE);
        // Two single ports take one operation each, so three units of A are refused. The refusal
        // leaves no task state behind.
        assertFalse(push(List.of(new GenericStack(A, 3)), MaterialOutputMode.DROP));
        assertFalse(rig.manager.getLogic().hasTaskState());
        // Two units split as one per port.
        assertTrue(push(List.of(new GenericStack(A, 2)), MaterialOutputMode.DROP));
        assertEquals(1, dropped(Direction.NORTH, A));
        assertEquals(1, dropped(Direction.WEST, A));
    }

    @Test
    void slotExclusivePortsTakeOneSlotEachAndConverterSlotsAreSkipped() {
        dropPort(Direction.NORTH, OutputPortMode.SLOT_EXCLUSIVE);
        var inputs = List.of(new GenericStack(A, 2), new GenericStack(B, 1));
        // One slot-exclusive port can't take two slots, so two DROP inputs are refused.
        assertFalse(push(inputs, MaterialOutputMode.DROP, MaterialOutputMode.DROP));
        // With B's slot set to fake crafting converter, that slot is skipped. The port takes only
        // A's slot, and B never drops.
        assertTrue(push(inputs, MaterialOutputMode.DROP, MaterialOutputMode.FAKE_CRAFTING_CONVERTER));
        assertEquals(2, dropped(Direction.NORTH, A));
        assertEquals(0, dropped(Direction.NORTH, B));
    }

    @Test
    void aPriorityChangeInThePriorityMenuReordersThePorts() {
        dropPort(Direction.NORTH, OutputPortMode.SAME_TYPE);
        dropPort(Direction.WEST, OutputPortMode.SAME_TYPE);
        // The priority sub-menu opens for the part whose menu the player opened last, which is the
        // west port.
        SwitchGuisPacket.openSubMenu(PriorityMenu.TYPE).handleOnServer(rig.player);
        var priority = (PriorityMenu) rig.player.containerMenu;
        // Priority 5 puts the west port ahead of the north one.
        priority.setPriority(5);
        // Three types for two same-type ports: refused, after the ports were ordered (the west one first).
        var iron = new GenericStack(AEItemKey.of(Items.IRON_INGOT), 1);
        // Two same-type ports can take at most two types, so three are refused.
        assertFalse(push(List.of(new GenericStack(A, 1), new GenericStack(B, 1), iron), MaterialOutputMode.DROP,
                MaterialOutputMode.DROP, MaterialOutputMode.DROP));
        // Priority -5 moves the west port behind the north one, so A goes north and B goes west.
        priority.setPriority(-5);
        assertTrue(push(List.of(new GenericStack(A, 2), new GenericStack(B, 1)), MaterialOutputMode.DROP, MaterialOutputMode.DROP));
        assertEquals(2, dropped(Direction.NORTH, A));
        assertEquals(1, dropped(Direction.WEST, B));
    }
}
