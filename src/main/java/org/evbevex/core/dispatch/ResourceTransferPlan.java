/*
 * Builds a tree of deferred insertions. A leaf wraps a callback with a fixed limit. combine splits
 * a requested amount across child plans by their capacities through ResourceDistribution.allocate,
 * and stores each child's execute as a step. A plan's amount is the sum of its step limits, so a
 * parent sees the total its subtree promised. Each plan can execute only once: a second call
 * throws. Callback results are clamped, so a step never reports more than it was offered.
 */
package org.evbevex.core.dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.LongUnaryOperator;

/**
 * A transactional copy of a resource-distribution topology.
 *
 * <p>Capacity and push limits are calculated when the plan is built, so every step
 * executes against the budget promised at that time, through the insertion callback
 * supplied for that step.
 */
public final class ResourceTransferPlan {

    private final List<Step> steps;
    private final long amount;
    private final boolean evenly;
    private boolean executed;

    /**
     * Math.addExact throws ArithmeticException instead of wrapping if the step limits overflow a
     * long.
     */
    private ResourceTransferPlan(List<Step> steps, boolean evenly) {
        this.steps = Collections.unmodifiableList(steps);
        long total = 0L;
        for (Step step : steps) {
            total = Math.addExact(total, step.limit);
        }
        this.amount = total;
        this.evenly = evenly;
    }

    public static ResourceTransferPlan empty() {
        return new ResourceTransferPlan(Collections.emptyList(), false);
    }

    /**
     * A non-positive amount gives an empty plan with amount 0, so a parent's allocation grants it
     * nothing.
     */
    public static ResourceTransferPlan leaf(long amount, LongUnaryOperator inserter) {
        if (amount <= 0L) {
            return empty();
        }
        return new ResourceTransferPlan(Collections.singletonList(new Step(amount, inserter)), false);
    }

    /**
     * Example: amount 10 with child amounts [6,6] gives quotas [6,4] in fill mode and [5,5] in
     * even mode. Children with a zero quota are dropped, so this plan never calls their execute. A
     * negative amount yields no steps.
     */
    public static ResourceTransferPlan combine(long amount, List<ResourceTransferPlan> children, boolean evenly) {
        long[] capacities = new long[children.size()];
        for (int i = 0; i < children.size(); i++) {
            capacities[i] = children.get(i).amount();
        }
        long[] quotas = ResourceDistribution.allocate(amount, capacities, evenly);
        List<Step> steps = new ArrayList<>();
        for (int i = 0; i < quotas.length; i++) {
            if (quotas[i] > 0L) {
                ResourceTransferPlan child = children.get(i);
                steps.add(new Step(quotas[i], child::execute));
            }
        }
        return new ResourceTransferPlan(steps, evenly);
    }

    /**
     * Relative capacity used to split this subtree at its parent.
     */
    public long amount() {
        return amount;
    }

    /**
     * Executes the promised insertion once and returns the amount accepted by targets.
     */
    public long execute(long amount) {
        // The flag is set before any work is done, so even a call with zero or a negative amount
        // uses up the plan.
        if (executed) {
            throw new IllegalStateException("Transfer plan was already executed");
        }
        executed = true;
        // The amount is clamped to the range 0 to this.amount, so execute(100) on a plan of 10
        // offers only 10.
        long available = Math.max(0L, Math.min(amount, this.amount));
        if (available == 0L) {
            return 0L;
        }
        // With one step, the available amount is already at most that step's limit, because the
        // plan's amount equals that limit.
        if (steps.size() == 1) {
            return insert(steps.get(0), available);
        }
        // Offering exactly the promised total gives each step its full limit, with no
        // reallocation.
        if (available == this.amount) {
            long accepted = 0L;
            for (Step step : steps) {
                accepted += insert(step, step.limit);
            }
            return accepted;
        }

        // A smaller offer is re-split over the step limits in the same mode used when building.
        // Example: limits [6,4] with 5 available gives [3,2] in even mode (share 2, spare 1 to the
        // first step) and [5,0] in fill mode. A step that accepts less does not pass its shortfall
        // to the others.
        long[] capacities = new long[steps.size()];
        for (int i = 0; i < capacities.length; i++) {
            capacities[i] = steps.get(i).limit;
        }
        long[] quotas = ResourceDistribution.allocate(available, capacities, evenly);
        long accepted = 0L;
        for (int i = 0; i < quotas.length; i++) {
            if (quotas[i] > 0L) {
                accepted += insert(steps.get(i), quotas[i]);
            }
        }
        return accepted;
    }

    private static long insert(Step step, long amount) {
        // Capping to the range 0 to amount keeps a callback that reports too much, or a negative
        // value, from distorting the accepted total.
        return Math.max(0L, Math.min(amount, step.inserter.applyAsLong(amount)));
    }

    private static final class Step {
        private final long limit;
        private final LongUnaryOperator inserter;

        private Step(long limit, LongUnaryOperator inserter) {
            this.limit = limit;
            this.inserter = inserter;
        }
    }
}
