/*
 * Static helpers for overflow-clamped long arithmetic, rounded-up operation counts, int clamping
 * and null fallback.
 */
package org.evbevex.common;

/**
 * Small arithmetic and defaulting helpers shared by the parts.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Adds two amounts, clamping at Long.MAX_VALUE instead of overflowing.
     */
    public static long saturatingAdd(long a, long b) {
        long sum = a + b;
        // Overflow happened only when the sum's sign differs from both operands; the sign of a
        // then picks the bound. Long.MAX_VALUE + 1 gives MAX_VALUE, and Long.MIN_VALUE + -1 gives
        // MIN_VALUE.
        return ((a ^ sum) & (b ^ sum)) < 0 ? (a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE) : sum;
    }

    /**
     * Multiplies two amounts, clamping at the long range instead of overflowing.
     */
    public static long saturatingMultiply(long a, long b) {
        // These are the high 64 bits of the full 128-bit product. The result fits only when they
        // are the low word's sign bits, so 2^32 * 2^32, with high 1 and low 0, clamps to
        // MAX_VALUE.
        long high = Math.multiplyHigh(a, b);
        long low = a * b;
        if ((high == 0 && low >= 0) || (high == -1 && low < 0)) {
            return low;
        }
        return (a < 0) == (b < 0) ? Long.MAX_VALUE : Long.MIN_VALUE;
    }

    /**
     * How many operations moving an amount takes, rounding a partial operation up. For example,
     * 1500 at 1000 per operation takes 2.
     */
    public static long operationsFor(long amount, long amountPerOperation) {
        if (amount <= 0) {
            return 0;
        }
        // A per-operation amount of 0 or less counts as 1, so 5 at 0 per operation takes 5.
        long perOperation = Math.max(1L, amountPerOperation);
        return amount / perOperation + (amount % perOperation == 0 ? 0 : 1);
    }

    public static int clamp(int value, int min, int max) {
        // When min exceeds max, min is returned.
        return Math.max(min, Math.min(max, value));
    }

    public static <T> T null2default(T value, T fallback) {
        return value == null ? fallback : value;
    }
}
