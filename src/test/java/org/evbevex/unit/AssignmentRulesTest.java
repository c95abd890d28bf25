/*
 * Covers two rules of the unit code that need no placed parts. One is how `Pp2mpKey.newUnitId`
 * draws a fresh id from a `Random`. The other is how a `Pp2mpPortAssignment` limits what a port
 * accepts in each `OutputPortMode`. That test also covers how it counts what `record` gave it, how
 * `beginDelivery` resets that count, and that it survives a write/read round trip.
 */
package org.evbevex.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import java.util.Set;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.material.Fluids;
import org.evbevex.TestWorld;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.part.Pp2mpKey;
import org.evbevex.part.unit.manager.Pp2mpPortAssignment;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.storage.PendingMaterial;
import org.junit.jupiter.api.Test;

class AssignmentRulesTest {

    @Test
    void newUnitIdSkipsZeroAndTakenIds() {
        // The stubbed `nextInt` returns these draws in order, whatever bound it is asked for.
        var draws = new int[] {0, 7, 0xFFFF, 9};
        var random = new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                return draws[next++];
            }
        };
        int[] rebuilt = {0};
        // Trace: the draw 0 is skipped, 7 is already taken, and 0xFFFF cast to a short is -1,
        // which is returned. The rebuild callback ran exactly once during these draws.
        assertEquals((short) -1, Pp2mpKey.newUnitId(random, () -> rebuilt[0]++, Set.of((short) 7)::contains));
        assertEquals(1, rebuilt[0]);
        // The next draw, 9, is non-zero and free, so it is returned.
        assertEquals(9, Pp2mpKey.newUnitId(random, () -> { }, id -> false));
    }

    @Test
    void assignmentLocksFollowTheirMode() {
        // Initialises the test world so that registry item keys can be built.
        TestWorld.level();
        var a = AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get());
        var b = AEItemKey.of(ItemRegistry.IO_PORT.get());
        var water = AEFluidKey.of(Fluids.WATER);
        var a0 = new PendingMaterial(new GenericStack(a, 10), MaterialOutputMode.NORMAL, 0);
        var b1 = new PendingMaterial(new GenericStack(b, 10), MaterialOutputMode.NORMAL, 1);
        var water1 = new PendingMaterial(new GenericStack(water, 5000), MaterialOutputMode.NORMAL, 1);

        var exclusive = new Pp2mpPortAssignment(OutputPortMode.SLOT_EXCLUSIVE);
        // A slot-exclusive assignment reserves the first empty slot it is asked for and refuses a
        // second one.
        assertTrue(exclusive.reserveEmpty(3));
        assertFalse(exclusive.reserveEmpty(4));
        // With slot 3 reserved, the material from slot 0 gets nothing. After the slot-1 material
        // is recorded, it is accepted in full.
        assertEquals(0, exclusive.requested(a0, 10));
        exclusive.record(b1, 10);
        assertEquals(10, exclusive.requested(b1, 10));
        // A normal assignment reserves no slot, not even slot 0.
        assertFalse(new Pp2mpPortAssignment(OutputPortMode.NORMAL).reserveEmpty(0));

        var sameType = new Pp2mpPortAssignment(OutputPortMode.SAME_TYPE);
        // Once type a is recorded, a same-type port takes only a, up to the full amount asked.
        sameType.record(a0, 1);
        assertEquals(0, sameType.requested(b1, 10));
        assertEquals(4, sameType.requested(a0, 4));

        var single = new Pp2mpPortAssignment(OutputPortMode.SINGLE);
        // A single port caps water at 1000 per operation. After 600 are recorded, 400 remain, and
        // a different material gets nothing.
        assertEquals(1000, single.requested(water1, 5000));
        single.record(water1, 600);
        assertEquals(400, single.requested(water1, 5000));
        assertEquals(0, single.requested(b1, 10));
        single.beginDelivery();
        // `beginDelivery` clears the recorded amount, so the full 1000 is offered again.
        assertEquals(1000, single.requested(water1, 5000));

        HolderLookup.Provider registries = TestWorld.level().registryAccess();
        // Recording here means the single port's saved state is not empty for the round trip.
        single.record(water1, 250);
        for (var assignment : new Pp2mpPortAssignment[] {exclusive, sameType, single}) {
            // Each assignment, with its recorded state, must read back equal to itself after being
            // written.
            assertEquals(assignment, Pp2mpPortAssignment.read(assignment.write(registries), registries));
        }
    }
}
