/*
 * Turns the material amounts supplied at run time into per-slot inputs that match the pattern's
 * sparse encoded slots. Amounts are summed per key on both sides, the keys must agree, and every
 * key must be scaled by one common ratio. Each key's runtime total is then split back over its
 * slots in proportion. Errors come back as a MappingResult with a Failure code instead of as
 * exceptions.
 */
package org.evbevex.pattern;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.pattern.AEProcessingPattern;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Pure model of mapping runtime materials to encoded scalable-pattern slots. */
public final class Pp2mpPatternSlotMapper {
    private Pp2mpPatternSlotMapper() {}

    /**
     * Map runtime materials back to the sparse slots encoded in this
     * concrete pattern. Scaled amounts are admitted only when every material
     * is scaled by the same factor and each slot scales to a whole amount.
     */
    @Nullable
    public static List<SlotInput> map(AEProcessingPattern pattern, KeyCounter[] runtimeInputs) {
        // Gives null on any failure, because failed results carry no input list.
        return mapDetailed(pattern, runtimeInputs).inputs();
    }

    public static MappingResult mapDetailed(AEProcessingPattern pattern, KeyCounter[] runtimeInputs) {
        if (pattern == null || runtimeInputs == null) return MappingResult.failure(Failure.INVALID_ARGUMENT, -1, 0, 0);
        Map<AEKey, Long> runtime;
        Map<AEKey, Long> encoded = new LinkedHashMap<>();
        try {
            runtime = Pp2mpTaskPlan.amounts(runtimeInputs);
            // A key may fill several slots, so encoded amounts are summed per key; an overflowing
            // sum throws ArithmeticException and is reported as INVALID_ARGUMENT.
            for (GenericStack stack : pattern.getSparseInputs())
                if (stack != null) encoded.merge(stack.what(), stack.amount(), Math::addExact);
        } catch (IllegalArgumentException | ArithmeticException exception) {
            return MappingResult.failure(Failure.INVALID_ARGUMENT, -1, 0, 0);
        }
        if (runtime.isEmpty()) return MappingResult.failure(Failure.EMPTY_RUNTIME_INPUT, -1, 0, 0);
        // Runtime is non-empty here, so equal key sets mean encoded is non-empty too, and the
        // anchor lookup below always finds a key.
        if (!runtime.keySet().equals(encoded.keySet())) return MappingResult.failure(Failure.UNMATCHED_RUNTIME_INPUT, -1, 0, 0);
        boolean identity = runtime.equals(encoded);
        if (!identity) {
            // Cross-multiplying against the first key tests runtime/encoded for equality without
            // division. Encoded A=2, B=3 with runtime A=4, B=6 passes (6*2 = 3*4), while runtime
            // B=7 fails.
            AEKey anchor = encoded.keySet().iterator().next();
            BigInteger encodedAnchor = BigInteger.valueOf(encoded.get(anchor));
            BigInteger runtimeAnchor = BigInteger.valueOf(runtime.get(anchor));
            for (AEKey key : encoded.keySet())
                if (!BigInteger.valueOf(runtime.get(key)).multiply(encodedAnchor)
                        .equals(BigInteger.valueOf(encoded.get(key)).multiply(runtimeAnchor)))
                    return MappingResult.failure(Failure.NON_INTEGRAL_SCALE, -1, 0, 0);
        }
        List<GenericStack> sparse = pattern.getSparseInputs();
        List<SlotInput> inputs = new ArrayList<>();
        for (int slot = 0; slot < sparse.size(); slot++) {
            GenericStack stack = sparse.get(slot);
            if (stack == null) continue;
            // Each slot gets its share of its key's runtime total. Key A encoded as 1 in two slots
            // (total 2) with runtime 4 gives each slot 1*4/2 = 2. Runtime 3 leaves a remainder, so
            // scaleRequired returns -1.
            long amount = identity ? stack.amount()
                    : scaleRequired(stack.amount(), runtime.get(stack.what()), encoded.get(stack.what()));
            // A zero encoded amount kept on the identity path also fails here, reporting the slot,
            // its encoded amount and the computed amount.
            if (amount <= 0) return MappingResult.failure(Failure.NON_INTEGRAL_SCALE, slot, stack.amount(), amount);
            inputs.add(new SlotInput(slot, identity ? stack : new GenericStack(stack.what(), amount)));
        }
        return MappingResult.success(inputs);
    }

    /**
     * Returns -1 unless the quotient is exact, positive and fits in a long.
     */
    private static long scaleRequired(long encodedAmount, long runtimeAmount, long encodedTotal) {
        BigInteger numerator = BigInteger.valueOf(encodedAmount).multiply(BigInteger.valueOf(runtimeAmount));
        BigInteger denominator = BigInteger.valueOf(encodedTotal);
        BigInteger[] result = numerator.divideAndRemainder(denominator);
        if (result[1].signum() != 0 || result[0].signum() <= 0
                || result[0].compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) return -1;
        return result[0].longValue();
    }

    public enum Failure {
        NONE,
        INVALID_ARGUMENT,
        EMPTY_RUNTIME_INPUT,
        NON_INTEGRAL_SCALE,
        UNMATCHED_RUNTIME_INPUT
    }

    public record SlotInput(int slot, GenericStack stack) {}

    /**
     * inputs is null exactly when failure is not NONE; slot is -1 and expected and actual are 0
     * unless one slot caused the failure.
     */
    public record MappingResult(@Nullable List<SlotInput> inputs, Failure failure, int slot,
                                long expected, long actual) {
        private static MappingResult success(List<SlotInput> inputs) {
            return new MappingResult(List.copyOf(inputs), Failure.NONE, -1, 0, 0);
        }

        private static MappingResult failure(Failure failure, int slot, long expected, long actual) {
            return new MappingResult(null, failure, slot, expected, actual);
        }

        @Nullable
        public List<SlotInput> inputs() { return inputs; }
    }
}
