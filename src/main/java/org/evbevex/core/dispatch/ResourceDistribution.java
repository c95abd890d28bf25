package org.evbevex.core.dispatch;

public final class ResourceDistribution {

    private ResourceDistribution() {
    }

    /**
     * Splits an amount across the given capacities.
     *
     * <p>Fill-mode assigns input {@code 0} first, then input {@code 1}, and
     * so on. Even mode assigns one amount at a time across receivers that still have
     * capacity. Receivers with a zero capacity produce zero quota.
     *
     * @param requested requested total quantity
     * @param capacities per-receiver capacity values
     * @param even true to split evenly across non-zero receivers
     * @return amounts assigned to each receiver, whose sum never exceeds requested
     */
    public static long[] allocate(long requested, long[] capacities, boolean even) {
        long[] granted = new long[capacities.length];
        // A negative request counts as zero, which yields all-zero quotas.
        long remaining = Math.max(0L, requested);

        if (!even) {
            for (int i = 0; i < capacities.length && remaining > 0L; i++) {
                // Negative capacities count as zero, and lower indices fill first.
                long amount = Math.min(remaining, Math.max(0L, capacities[i]));
                granted[i] = amount;
                remaining -= amount;
            }
            return granted;
        }

        // Each pass gives every receiver with room remaining/open, and the first remaining%open of
        // them get one extra. Receivers that fill up leave the rest for the next pass. For
        // example, 10 over {2,5,5} gives {2,3,3} and then {2,4,4}.
        while (remaining > 0L) {
            int open = 0;
            for (int i = 0; i < capacities.length; i++) {
                if (capacities[i] > granted[i]) {
                    open++;
                }
            }
            // This stops when every receiver is full; any amount still left is simply not granted.
            if (open == 0) {
                break;
            }

            long share = remaining / open;
            // When remaining < open, share is 0 and spare still hands out one unit each, so every
            // pass makes progress.
            long spare = remaining % open;
            for (int i = 0; i < capacities.length; i++) {
                long free = capacities[i] - granted[i];
                if (free <= 0L) {
                    continue;
                }
                long wanted = share;
                if (spare > 0L) {
                    wanted++;
                    spare--;
                }
                long taken = Math.min(free, wanted);
                granted[i] += taken;
                remaining -= taken;
            }
        }
        return granted;
    }
}
