/*
 * Checks a requested batch count against the largest one allowed, and derives that largest count
 * as the GCD of a pattern's positive amounts.
 */
package org.evbevex.core.pattern;

/**
 * Batch count rules of a processing pattern: every input and output amount must divide evenly by
 * the batch count, so the largest batch count is the greatest common divisor of the amounts.
 */
public final class PatternBatchCount {
    private PatternBatchCount() {
    }

    public enum Result {
        VALID,
        OUT_OF_RANGE,
        NOT_DIVISOR
    }

    /**
     * The value is the request clamped to 1..maximum; the result says whether the request itself
     * divides the maximum evenly.
     */
    public record Validation(long value, Result result) {
    }

    public static Validation validate(long requested, long maximum) {
        // A maximum below 1 is treated as 1.
        long max = Math.max(1, maximum);
        long value = Math.clamp(requested, 1, max);
        // A clamped request is OUT_OF_RANGE even when the clamped value would divide: 0 becomes 1
        // and is still reported out of range. Otherwise, 4 against 6 is NOT_DIVISOR and 3 is
        // VALID.
        if (requested != value) {
            return new Validation(value, Result.OUT_OF_RANGE);
        }
        return new Validation(value, max % value == 0 ? Result.VALID : Result.NOT_DIVISOR);
    }

    /**
     * The greatest common divisor of the positive amounts; 1 when there are none.
     */
    public static long maximum(long[] stackSizes) {
        long gcd = 0;
        // Zero and negative amounts are skipped, and starting from 0 works because gcd(0, x) is x;
        // amounts 6, 9 and 12 give 3.
        for (long size : stackSizes) {
            if (size > 0) {
                gcd = gcd(gcd, size);
            }
        }
        return Math.max(1, gcd);
    }

    private static long gcd(long a, long b) {
        while (b != 0) {
            long t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
