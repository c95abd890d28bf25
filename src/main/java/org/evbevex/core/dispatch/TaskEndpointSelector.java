/*
 * Offers each endpoint index once to an accept test, starting where the allocation mode says, and
 * reports which index took the task.
 */
package org.evbevex.core.dispatch;

import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

/**
 * Tries endpoint indexes in the order of an allocation mode.
 */
public final class TaskEndpointSelector {
    private TaskEndpointSelector() {
    }

    /**
     * Round robin starts at the cursor, random at a random index and priority at 0; each then
     * wraps around once. Returns the first index that accepted, or -1 when all refused.
     */
    public static int select(TaskAllocationMode mode, int cursor, int count, IntUnaryOperator random, IntPredicate accept) {
        if (count <= 0) {
            return -1;
        }
        // The modulo wraps the pass from any start in range: cursor 4 with 3 endpoints starts at 1
        // and tries 1, 2, then 0.
        int start = start(mode, cursor, count, random);
        for (int i = 0; i < count; i++) {
            int index = (start + i) % count;
            if (accept.test(index)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The first index a pass tries.
     */
    public static int start(TaskAllocationMode mode, int cursor, int count, IntUnaryOperator random) {
        return switch (mode) {
            // floorMod keeps a negative cursor in range: -1 with 3 endpoints gives 2.
            case ROUND_ROBIN -> Math.floorMod(cursor, count);
            // The random function receives the count and supplies the start index.
            case RANDOM -> random.applyAsInt(count);
            case PRIORITY -> 0;
        };
    }
}
