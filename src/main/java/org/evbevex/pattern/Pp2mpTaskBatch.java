/*
 * Stateless helpers for splitting a processing job into batches. planOutputs builds the ordered
 * map of outputs still expected, leaving out fake outputs. When the pattern has fake inputs, it
 * puts the real primary output, read from the pattern definition, at the front. scaleInputs gives
 * one range of batches its share of each input amount through scaleRange. configuredBatchCount
 * reads how many batches a pattern requests.
 */
package org.evbevex.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.evbevex.common.Utils;
import org.evbevex.registry.component.ComponentRegistry;
import org.jetbrains.annotations.Nullable;

/** Pure batch helpers for PP2MP tasks. */
public final class Pp2mpTaskBatch {
    private Pp2mpTaskBatch() {}

    @Nullable
    private static GenericStack realPrimaryOutput(IPatternDetails details) {
        // Only PP2MP pattern details carry the real-output marker; any other details yield null.
        return details instanceof Pp2mpPatternDetails
                ? details.getDefinition().get(ComponentRegistry.REAL_OUTPUT_MARKER)
                : null;
    }

    public static boolean hasValidPrimaryOutput(IPatternDetails details) {
        // Without fake inputs no marker is needed; otherwise the marker must exist, be positive
        // and name a key other than the declared primary output.
        if (!MaterialOutputModeResolver.hasFakeInputs(details)) return true;
        GenericStack real = realPrimaryOutput(details);
        return real != null && real.amount() > 0
                && !real.what().equals(details.getPrimaryOutput().what());
    }

    @Nullable
    public static OutputPlan planOutputs(IPatternDetails details, Set<AEKey> fakeOutputs) {
        if (!hasValidPrimaryOutput(details)) return null;
        LinkedHashMap<AEKey, Long> outputs = new LinkedHashMap<>();
        for (GenericStack output : details.getOutputs())
            if (output != null && output.amount() > 0 && !fakeOutputs.contains(output.what()))
                outputs.merge(output.what(), output.amount(), Utils::saturatingAdd);

        AEKey primary = null;
        if (MaterialOutputModeResolver.hasFakeInputs(details)) {
            GenericStack real = realPrimaryOutput(details);
            // The declared primary must be a fake output and the real output must not be, or no
            // plan is produced.
            if (real == null || !fakeOutputs.contains(details.getPrimaryOutput().what())
                    || fakeOutputs.contains(real.what())) {
                return null;
            }
            // The real output is logically first even if the item also appears
            // as an ordinary by-product.
            primary = real.what();
            // putFirst moves the key to the front and replaces any by-product amount merged above
            // with the real amount.
            outputs.putFirst(primary, real.amount());
        }
        return new OutputPlan(outputs, primary);
    }

    @Nullable
    public static KeyCounter[] scaleInputs(KeyCounter[] inputs, long batchCount,
                                           long totalBatches, long startBatch) {
        // The subtraction form checks startBatch + batchCount <= totalBatches without overflowing,
        // which also keeps the sum in scaleRange within range.
        if (inputs == null || batchCount <= 0 || totalBatches <= 0 || batchCount > totalBatches
                || startBatch < 0 || startBatch > totalBatches - batchCount) return null;
        KeyCounter[] result = new KeyCounter[inputs.length];
        for (int slot = 0; slot < inputs.length; slot++) {
            KeyCounter source = inputs[slot];
            if (source == null) continue;
            KeyCounter scaled = new KeyCounter();
            for (Object2LongMap.Entry<AEKey> entry : source) {
                long amount = scaleRange(entry.getLongValue(), startBatch, batchCount, totalBatches);
                // A negative amount invalidates the whole result, not just this slot.
                if (amount < 0) return null;
                if (amount > 0) scaled.add(entry.getKey(), amount);
            }
            // A slot whose shares all round to zero becomes null, the same as a null source slot.
            result[slot] = scaled.isEmpty() ? null : scaled;
        }
        return result;
    }

    public static long configuredBatchCount(IPatternDetails details) {
        if (!(details instanceof Pp2mpPatternDetails)) return 1;
        Long batches = details.getDefinition().get(ComponentRegistry.PATTERN_BATCH_COUNT);
        // A missing value, or one below one, falls back to a single batch.
        return batches == null ? 1 : Math.max(1, batches);
    }

    // Share of amount for batches [startBatch, startBatch + batchCount); consecutive ranges sum to amount.
    private static long scaleRange(long amount, long startBatch, long batchCount,
                                   long totalBatches) {
        // Floor division, for example amount 10 over 3 batches, gives 3, 3 and 4 (3-0, 6-3, 10-6).
        // The difference never exceeds amount, so longValueExact does not throw for a valid range.
        if (amount < 0) return -1;
        BigInteger total = BigInteger.valueOf(totalBatches);
        BigInteger value = BigInteger.valueOf(amount);
        BigInteger start = value.multiply(BigInteger.valueOf(startBatch)).divide(total);
        BigInteger end = value.multiply(BigInteger.valueOf(startBatch + batchCount))
                .divide(total);
        return end.subtract(start).longValueExact();
    }

    /**
     * pending keeps insertion order, with the real primary first when present; primary is null
     * when the pattern has no fake inputs.
     */
    public record OutputPlan(Map<AEKey, Long> pending, @Nullable AEKey primary) {
        @Nullable
        public AEKey primary() { return primary; }
    }
}
