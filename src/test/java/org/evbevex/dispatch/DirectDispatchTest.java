package org.evbevex.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class DirectDispatchTest {

    @Test
    void roundRobinGivesEachPushToTheNextOutput() {
        var rig = new Rig(2);
        var pattern = rig.ironToGold(2);
        assertTrue(rig.input.acceptsPlans());
        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        assertEquals(2, Rig.count(rig.chests.get(0), Items.IRON_INGOT));
        assertEquals(0, Rig.count(rig.chests.get(1), Items.IRON_INGOT));
        assertTrue(rig.push(pattern, 2));
        rig.tick(2);
        assertEquals(2, Rig.count(rig.chests.get(1), Items.IRON_INGOT));
    }
}
