/*
 * Checks the dispatch arithmetic: how an amount is split over capacities, how a transfer plan runs
 * its leaves, and how a child work budget draws on its parent.
 */
package org.evbevex.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.evbevex.core.dispatch.ResourceDistribution;
import org.evbevex.core.dispatch.ResourceTransferPlan;
import org.evbevex.core.dispatch.WorkBudget;
import org.junit.jupiter.api.Test;

class DispatchRulesTest {

    @Test
    void allocateFillsInOrderOrSpreadsEvenly() {
        // Filling in order, 10 over capacities 2, 5, 5 fills 2, then 5, and leaves 3. Spreading
        // evenly, the 2 is filled and the other 8 is split 4 and 4.
        assertArrayEquals(new long[] {2, 5, 3}, ResourceDistribution.allocate(10, new long[] {2, 5, 5}, false));
        assertArrayEquals(new long[] {2, 4, 4}, ResourceDistribution.allocate(10, new long[] {2, 5, 5}, true));
        // An odd leftover goes to the earliest slots, so 2 over three capacities gives 1, 1, 0.
        assertArrayEquals(new long[] {1, 1, 0}, ResourceDistribution.allocate(2, new long[] {3, 3, 3}, true));
        // A negative capacity counts as zero, and a negative total allocates nothing.
        assertArrayEquals(new long[] {0, 4}, ResourceDistribution.allocate(9, new long[] {-1, 4}, false));
        assertArrayEquals(new long[] {0, 0}, ResourceDistribution.allocate(-5, new long[] {4, 4}, true));
    }

    @Test
    void transferPlanRunsOnceAndResplitsAPartialRequest() {
        List<Long> calls = new ArrayList<>();
        var plan = ResourceTransferPlan.combine(10, List.of(
                ResourceTransferPlan.leaf(4, amount -> { calls.add(amount); return amount; }),
                ResourceTransferPlan.leaf(6, amount -> { calls.add(amount); return amount - 1; }),
                ResourceTransferPlan.leaf(0, amount -> { throw new AssertionError("empty leaf ran"); })), true);
        assertEquals(10, plan.amount());
        // The request of 6 is split evenly over the two non-empty leaves as 3 and 3. The second
        // leaf moves one less, giving 5 in total, and the empty leaf is never called.
        assertEquals(5, plan.execute(6));
        assertEquals(List.of(3L, 3L), calls);
        // A plan runs only once; a second execute throws.
        assertThrows(IllegalStateException.class, () -> plan.execute(1));

        var greedy = ResourceTransferPlan.leaf(5, amount -> amount * 10);
        // The result is held to the leaf's amount of 5, even though the callback reports more.
        assertEquals(5, greedy.execute(100));
    }

    @Test
    void childBudgetSpendsItsParent() {
        var parent = new WorkBudget(2);
        // The child's limit of 5 is bounded by the parent's 2. After one use the child has 1 left,
        // and once the parent spends that unit the child is refused. A negative budget counts as
        // 0.
        var child = parent.limitedTo(5);
        assertTrue(child.tryUse());
        assertEquals(1, child.remaining());
        assertTrue(parent.tryUse());
        assertFalse(child.tryUse());
        assertEquals(0, new WorkBudget(-3).remaining());
    }
}
