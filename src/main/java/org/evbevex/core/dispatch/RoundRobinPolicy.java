/*
 * Computes the next round-robin cursor after an endpoint was chosen.
 */
package org.evbevex.core.dispatch;

public final class RoundRobinPolicy {
    private RoundRobinPolicy() {
    }

    /**
     * The cursor moves past the chosen endpoint: index 2 of 3 becomes 0. A negative index resets
     * it to 0.
     */
    public static int advance(int chosen, int count) {
        // A count of 0 or less is treated as 1, so any chosen index of 0 or more then gives 0.
        return chosen < 0 ? 0 : (chosen + 1) % Math.max(1, count);
    }
}
