/*
 * Drives a Rig through AE2 pattern pushes and counts the iron in each output's chest to see which
 * output on the input's frequency each push lands on. It covers round robin, priority and random
 * allocation, and how blocking skips busy outputs. Every push is followed by ticks so the
 * dispatched inputs can reach the chests.
 */
package org.evbevex.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.Items;
import org.evbevex.TestWorld;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.junit.jupiter.api.Test;

/** Pushes through the provider into the input reach the outputs on its frequency by allocation mode. */
class DirectDispatchTest {

    /**
     * rig.chests and rig.outputs are filled in the same order, so the index names the chest faced
     * by that output.
     */
    private static long iron(Rig rig, int output) {
        return TestWorld.count(rig.chests.get(output), Items.IRON_INGOT);
    }

    /**
     * Three non-blocking outputs take four pushes of 2 iron. Outputs 0 and 1 take the first two.
     * Output 2 faces nothing once its chest is removed, so it refuses the third push, which wraps
     * to output 0. The fourth goes to output 1, leaving 4 and 4.
     */
    @Test
    void roundRobinStartsAfterTheLastChosenOutputAndWrapsPastARefusingOne() {
        var rig = new Rig(3);
        var pattern = rig.ironToGold(2);
        rig.configure(b -> b.blocking(false));
        for (int i = 0; i < 4; i++) {
            if (i == 2) {
                rig.level.removeBlock(rig.chests.get(2).getBlockPos(), false);
            }
            assertTrue(rig.push(pattern, 2));
            rig.tick(1);
        }
        assertEquals(4, iron(rig, 0));
        assertEquals(4, iron(rig, 1));
    }

    @Test
    void priorityKeepsTheFirstOutputAndRandomUsesEither() {
        var rig = new Rig(2);
        var pattern = rig.ironToGold(2);
        rig.configure(b -> b.blocking(false).taskAllocationMode(TaskAllocationMode.PRIORITY));
        for (int i = 0; i < 3; i++) {
            assertTrue(rig.push(pattern, 2));
            rig.tick(2);
        }
        assertEquals(6, iron(rig, 0));
        assertEquals(0, iron(rig, 1));

        rig.configure(b -> b.taskAllocationMode(TaskAllocationMode.RANDOM));
        for (int i = 0; i < 20; i++) {
            assertTrue(rig.push(pattern, 2));
            rig.tick(2);
        }
        // Twenty more pushes of 2 add 40 to the 6 already in chest 0, 46 in all, and both outputs
        // are expected to be picked at least once.
        assertEquals(46, iron(rig, 0) + iron(rig, 1));
        assertTrue(iron(rig, 1) > 0 && iron(rig, 0) > 6);
    }

    @Test
    void blockingSkipsABusyOutputAndRefusesWhenNoneIsFree() {
        // Blocking is left at the input's starting config. Output 0 stays busy because no gold
        // comes back, so the second push goes to output 1. With both outputs busy, the input stops
        // accepting plans.
        var rig = new Rig(2);
        var pattern = rig.ironToGold(2);
        rig.configure(b -> b.taskAllocationMode(TaskAllocationMode.PRIORITY));
        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        assertTrue(rig.outputs.get(0).getLogic().isTaskActive());
        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        assertEquals(2, iron(rig, 1));
        assertFalse(rig.input.acceptsPlans());
        assertFalse(rig.push(pattern, 2));
    }
}
