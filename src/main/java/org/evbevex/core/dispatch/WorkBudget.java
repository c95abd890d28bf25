/*
 * Counts down units of work, optionally in a chain. A child made by limitedTo draws each unit from
 * its own count and from every ancestor, so it can never use more than any ancestor has left.
 * Negative limits become 0.
 */
package org.evbevex.core.dispatch;

/**
 * Bounded work that cannot be donated to a later pass.
 */
public final class WorkBudget {

    private final WorkBudget parent;
    private int remaining;

    public WorkBudget(int limit) {
        this(null, limit);
    }

    private WorkBudget(WorkBudget parent, int limit) {
        this.parent = parent;
        this.remaining = Math.max(0, limit);
    }

    /**
     * The child's limit does not depend on this budget's current count. With a parent at 3 and a
     * child limit of 10, remaining() reports 3.
     */
    public WorkBudget limitedTo(int limit) {
        return new WorkBudget(this, limit);
    }

    public int remaining() {
        return parent == null
                ? remaining
                : Math.min(remaining, parent.remaining());
    }

    public boolean tryUse() {
        if (remaining <= 0) {
            return false;
        }
        // The parent is charged before the child. If the parent refuses, the child's count stays
        // unchanged.
        if (parent != null && !parent.tryUse()) {
            return false;
        }
        remaining--;
        return true;
    }
}
