/*
 * Turns a processing pattern execution and the resources it actually received into a task plan.
 * The plan holds a single-batch pattern, one input pool per slot and a total unit count. resolve
 * restores the encoded pattern when the execution is a different pattern type and checks that its
 * inputs and outputs are a whole multiple of the encoded ones. It then checks that the received
 * resources form whole copies of the sparse inputs, probes what a wrapping execution pushes, and
 * in BATCH mode normalizes the pattern to one batch through singleDefinition. InputTemplate
 * precomputes per-slot stacks and material, gap and external-input data, which offer, validate and
 * deduct check against persisted counters. Rejected input surfaces as IllegalArgumentException,
 * and multiplyExact or addExact overflow as ArithmeticException.
 */
package org.evbevex.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AEProcessingPattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.evbevex.common.Utils;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.registry.component.ComponentRegistry;
import org.evbevex.storage.PendingMaterial;

/**
 * In BATCH mode details is the single-batch pattern. inputs has one counter per input slot of
 * details, seeded with the received total for that slot's key. totalUnits is the received copy
 * count times the batch count.
 */
public record Pp2mpTaskPlan(
        IPatternDetails details, KeyCounter[] inputs, long totalUnits
)
{
    /**
     * The pattern's definition item key.
     */
    public AEItemKey pattern()
    {
        return this.details.getDefinition();
    }

    /**
     * Per-slot expectations precomputed from one pattern; every list and map it exposes is
     * unmodifiable.
     */
    public static final class InputTemplate
    {
        private final IPatternDetails pattern;
        private final List<GenericStack> slots;
        private final List<PendingMaterial> materials;
        private final NavigableMap<Integer, MaterialOutputMode> emptySlots;
        private final Map<Direction, Map<AEKey, Long>> externalInputs;

        public InputTemplate(IPatternDetails pattern)
        {
            this.pattern = pattern;
            // Each slot keeps only its first possible input, with the slot's multiplier as the
            // amount; substitutes are ignored.
            final var values = new ArrayList<GenericStack>();
            for (final var input : pattern.getInputs())
                values.add(new GenericStack(
                        input.getPossibleInputs()[0].what(), input.getMultiplier()));
            this.slots = List.copyOf(values);
            // Only the exact AEProcessingPattern class (not a subclass) or Pp2mpPatternDetails
            // gets a material plan; other patterns get empty plans.
            if (pattern.getClass() == AEProcessingPattern.class
                    || pattern instanceof Pp2mpPatternDetails)
            {
                // Patterns with fake inputs return here with empty plans before any slot mapping.
                if (MaterialOutputModeResolver.hasFakeInputs(pattern))
                {
                    this.materials = List.of();
                    this.emptySlots = Collections.emptyNavigableMap();
                    this.externalInputs = Map.of();
                    return;
                }
                // offer() reads this.slots, so slots must be assigned before this mapping; a null
                // result means the sparse layout could not be matched to the offered slots.
                final var processing = processing(pattern);
                final var mapped = Pp2mpPatternSlotMapper.map(processing, offer());
                if (mapped == null)
                    throw new IllegalArgumentException("Invalid compiled batch inputs");
                final var config = MaterialOutputModeResolver.attr(pattern);
                // Slots configured as FAKE_CRAFTING_CONVERTER are left out; each kept entry
                // carries its slot index and configured mode.
                this.materials = mapped.stream()
                        .filter(input -> config.mode(input.slot())
                                != MaterialOutputMode.FAKE_CRAFTING_CONVERTER)
                        .map(input -> new PendingMaterial(
                        input.stack(), config.mode(input.slot()), input.slot()))
                        .toList();
                final var empty =
                        new TreeMap<Integer, MaterialOutputMode>();
                collectEmptySlots(processing, config, empty);
                this.emptySlots = Collections.unmodifiableNavigableMap(empty);
                final var external = new LinkedHashMap<
                        Direction, Map<AEKey, Long>>();
                // With explicit directions, mapped inputs are grouped by their configured
                // direction and each key's amounts are summed with saturating addition. Otherwise
                // a single group under the null key totals all slot stacks.
                if (pattern instanceof Pp2mpPatternDetails
                        && config.hasExplicitDirections())
                {
                    for (final var input : mapped)
                        external.computeIfAbsent(config.direction(input.slot()),
                                ignored -> new LinkedHashMap<>())
                                .merge(input.stack().what(), input.stack().amount(),
                                        Utils::saturatingAdd);
                } else
                {
                    final var requested = new LinkedHashMap<AEKey, Long>();
                    for (final var input : this.slots)
                        requested.merge(input.what(), input.amount(), Utils::saturatingAdd);
                    external.put(null, requested);
                }
                // Each inner group is wrapped as unmodifiable before the outer map is wrapped too.
                external.replaceAll((direction, group) -> Collections.unmodifiableMap(group));
                this.externalInputs = Collections.unmodifiableMap(external);
            } else
            {
                this.materials = List.of();
                this.emptySlots = Collections.emptyNavigableMap();
                this.externalInputs = Map.of();
            }
        }

        public IPatternDetails pattern()
        {
            return this.pattern;
        }

        public List<PendingMaterial> materials()
        {
            return this.materials;
        }

        public NavigableMap<Integer, MaterialOutputMode> emptySlots()
        {
            return this.emptySlots;
        }

        public Map<Direction, Map<AEKey, Long>> externalInputs()
        {
            return this.externalInputs;
        }

        /**
         * True when at least one non-converter material was mapped; fake-input and unsupported
         * patterns always give false.
         */
        public boolean hasMaterialPlan()
        {
            return !this.materials.isEmpty();
        }

        /**
         * remaining must have exactly one counter per slot, and each counter must hold at least
         * that slot's amount of its key. A null counter fails, while extra keys are allowed.
         */
        public void validate(KeyCounter[] remaining)
        {
            if (remaining.length != this.slots.size())
                throw new IllegalArgumentException("Persisted input shape changed");
            for (int index = 0; index < remaining.length; index++)
            {
                final var input = this.slots.get(index);
                if (remaining[index] == null
                        || remaining[index].get(input.what()) < input.amount())
                    throw new IllegalArgumentException("Insufficient persisted batch inputs");
            }
        }

        /**
         * Checks remaining but does not change it; the result is built from the template alone.
         */
        public KeyCounter[] offer(KeyCounter[] remaining)
        {
            this.validate(remaining);
            return this.offer();
        }

        /**
         * Builds new counters on each call, so callers may change the result without affecting the
         * template.
         */
        public KeyCounter[] offer()
        {
            var copy = new KeyCounter[this.slots.size()];
            for (int index = 0; index < copy.length; index++)
            {
                final var input = this.slots.get(index);
                copy[index] = new KeyCounter();
                copy[index].add(input.what(), input.amount());
            }
            return copy;
        }

        /**
         * validate checks every slot before anything is removed, so a failing call leaves
         * remaining untouched.
         */
        public void deduct(KeyCounter[] remaining)
        {
            this.validate(remaining);
            for (int index = 0; index < remaining.length; index++)
            {
                final var input = this.slots.get(index);
                remaining[index].remove(input.what(), input.amount());
                // Keys that reach zero are dropped from the counter.
                remaining[index].removeZeros();
            }
        }
    }

    /**
     * Records interior null slots of the sparse inputs, with converter mode mapped to NORMAL. For
     * sparse [A, null, B, null, null], last ends at 2, so only slot 1 is recorded and slots 3 and
     * 4 are skipped. An all-null list records nothing.
     */
    public static void collectEmptySlots(
            AEProcessingPattern pattern,
            MaterialOutputAttr config,
            NavigableMap<Integer, MaterialOutputMode> result)
    {
        final var sparse = pattern.getSparseInputs();
        // Trailing empty slots are not collected
        int last = sparse.size() - 1;
        while (last >= 0 && sparse.get(last) == null)
            last--;
        for (int slot = 0; slot < last; slot++)
        {
            if (sparse.get(slot) == null)
            {
                final var mode = config.mode(slot);
                result.put(slot, mode == MaterialOutputMode.FAKE_CRAFTING_CONVERTER
                        ? MaterialOutputMode.NORMAL : mode);
            }
        }
    }

    /**
     * Rebuilds pattern details from a stored definition item; the Pp2mp item is checked before the
     * plain processing pattern item.
     */
    public static IPatternDetails restore(AEItemKey definition, Level level)
    {
        if (definition.getItem() instanceof Pp2mpPatternItem)
            return new Pp2mpPatternDetails(definition, level);
        if (definition.getItem() == AEItems.PROCESSING_PATTERN.asItem())
            return new AEProcessingPattern(definition);
        throw new IllegalArgumentException("Unsupported processing pattern definition");
    }

    /**
     * Unwraps a Pp2mp pattern whose delegate is a processing pattern, or accepts the exact
     * AEProcessingPattern class; null and anything else throw.
     */
    public static AEProcessingPattern processing(IPatternDetails pattern)
    {
        if (pattern instanceof Pp2mpPatternDetails multiPattern
                && multiPattern.getDelegate() instanceof AEProcessingPattern processing)
            return processing;
        if (pattern != null
                && pattern.getClass() == AEProcessingPattern.class)
            return (AEProcessingPattern) pattern;
        throw new IllegalArgumentException("Unsupported processing pattern semantics");
    }

    /**
     * For any other pattern type, planning is needed only when its definition is one of the two
     * supported pattern items.
     */
    public static boolean requiresPlanning(IPatternDetails execution, KeyCounter[] received)
    {
        if (execution.getClass() != AEProcessingPattern.class
                && !(execution instanceof Pp2mpPatternDetails))
        {
            final var definition = execution.getDefinition();
            return definition != null
                    && (definition.getItem() instanceof Pp2mpPatternItem
                    || definition.getItem() == AEItems.PROCESSING_PATTERN.asItem());
        }
        final var inputs = execution.getInputs();
        if (received.length != inputs.length)
            return true;
        // A native slot can skip planning only with a single possible input and a counter holding
        // exactly one key at amount times multiplier; for amount 2 and multiplier 3 the counter
        // must hold exactly 6.
        for (int slot = 0; slot < inputs.length; slot++)
        {
            final var possible = inputs[slot].getPossibleInputs();
            final var counter = received[slot];
            if (possible.length != 1 || counter == null || counter.size() != 1
                    || counter.get(possible[0].what()) != Math.multiplyExact(
                    possible[0].amount(), inputs[slot].getMultiplier()))
                return true;
        }
        return false;
    }

    public static Pp2mpTaskPlan resolve(
            IPatternDetails execution, KeyCounter[] received, Level level)
    {
        // Defaults to BATCH splitting.
        return resolve(execution, received, level, TaskSplitMode.BATCH);
    }

    public static Pp2mpTaskPlan resolve(
            IPatternDetails execution,
            KeyCounter[] received,
            Level level,
            TaskSplitMode splitMode)
    {
        // A wrapping execution is compared against the pattern restored from its definition, so
        // encoded amounts come from the stored item.
        final var original = execution.getClass() == AEProcessingPattern.class
                || execution instanceof Pp2mpPatternDetails
                ? execution : restore(execution.getDefinition(), level);
        final var processing = processing(original);
        final var encodedInputs = original.getInputs();
        final var actualInputs = execution.getInputs();
        if (!execution.supportsPushInputsToExternalInventory()
                || actualInputs.length != encodedInputs.length
                || encodedInputs.length == 0)
            throw new IllegalArgumentException("Unsupported execution input shape");
        // -1 means not yet set. Each option of each slot must give the same copy count and keep
        // the same key in the same position. Encoded 1 times multiplier 4 against actual 2 times
        // multiplier 6 gives 4 and 12, so 3 copies.
        long executionCopies = -1;
        for (int slot = 0; slot < encodedInputs.length; slot++)
        {
            final var encoded = encodedInputs[slot];
            final var actual = actualInputs[slot];
            final var encodedPossible = encoded.getPossibleInputs();
            final var actualPossible = actual.getPossibleInputs();
            if (encodedPossible.length != actualPossible.length)
                throw new IllegalArgumentException("Execution substitutions changed");
            for (int option = 0; option < encodedPossible.length; option++)
            {
                final var encodedUnit = encodedPossible[option];
                final var actualUnit = actualPossible[option];
                final var copies = ratio(
                        Math.multiplyExact(actualUnit.amount(), actual.getMultiplier()),
                        Math.multiplyExact(encodedUnit.amount(), encoded.getMultiplier()));
                if (!encodedUnit.what().equals(actualUnit.what())
                        || executionCopies > 0 && executionCopies != copies)
                    throw new IllegalArgumentException("Non-linear execution inputs");
                executionCopies = copies;
                // The execution slot must accept the encoded key and leave no remaining key
                // behind.
                if (!actual.isValid(encodedUnit.what(), level)
                        || actual.getRemainingKey(encodedUnit.what()) != null)
                    throw new IllegalArgumentException(
                            "Processing input remainder requires an adapter");
            }
        }
        // Outputs must have the same key set and primary output key, and each encoded total times
        // executionCopies must equal the execution's total.
        final var encodedOutputs = amounts(original.getOutputs());
        final var actualOutputs = amounts(execution.getOutputs());
        if (encodedOutputs.isEmpty()
                || !encodedOutputs.keySet().equals(actualOutputs.keySet())
                || !original.getPrimaryOutput().what()
                .equals(execution.getPrimaryOutput().what()))
            throw new IllegalArgumentException("Execution outputs changed");
        for (var encoded : encodedOutputs.entrySet())
            if (Math.multiplyExact(encoded.getValue(), executionCopies)
                    != actualOutputs.get(encoded.getKey()))
                throw new IllegalArgumentException("Non-linear execution outputs");
        // Received totals across all slots must cover exactly the keys of the sparse inputs, with
        // no key missing or extra.
        final var available = amounts(received);
        final var batchInputs = amounts(processing.getSparseInputs());
        if (!available.keySet().equals(batchInputs.keySet()))
            throw new IllegalArgumentException(
                    "Received resources do not match the processing pattern");
        // With sparse inputs A 2 and B 3, receiving A 10 and B 15 gives 5 copies, while A 10 and B
        // 12 gives 5 and 4 and is rejected. ratio also rejects any amount that does not divide
        // evenly.
        long receivedCopies = -1;
        for (var batchInput : batchInputs.entrySet())
        {
            final var copies = ratio(available.get(batchInput.getKey()), batchInput.getValue());
            if (receivedCopies > 0 && receivedCopies != copies)
                throw new IllegalArgumentException("Received input ratios differ");
            receivedCopies = copies;
        }
        // Received copies must be a whole multiple of executionCopies; 6 received against 2 per
        // execution passes, while 5 fails.
        if (receivedCopies < executionCopies
                || receivedCopies % executionCopies != 0)
            throw new IllegalArgumentException("Incomplete execution inputs");
        if (execution.getClass() != original.getClass())
        {
            // Probe the execution pattern: it must push exactly the encoded resources
            final var probe = new KeyCounter[encodedInputs.length];
            // Each probe slot offers its first encoded key at multiplier times executionCopies,
            // and the expected per-key totals are summed alongside.
            final var encodedTotals = new LinkedHashMap<AEKey, Long>();
            for (int slot = 0; slot < probe.length; slot++)
            {
                final var key = encodedInputs[slot].getPossibleInputs()[0].what();
                final var amount = Math.multiplyExact(
                        encodedInputs[slot].getMultiplier(), executionCopies);
                probe[slot] = new KeyCounter();
                probe[slot].add(key, amount);
                encodedTotals.merge(key, amount, Math::addExact);
            }
            final var emittedTotals = new LinkedHashMap<AEKey, Long>();
            // The sink rejects null keys and non-positive amounts and sums per key; the emitted
            // totals must equal the encoded totals exactly.
            execution.pushInputsToExternalInventory(probe, (key, amount) -> {
                if (key == null || amount <= 0)
                    throw new IllegalArgumentException("Invalid execution emission");
                emittedTotals.merge(key, amount, Math::addExact);
            });
            if (!encodedTotals.equals(emittedTotals))
                throw new IllegalArgumentException(
                        "Execution changed the supplied resources");
        }
        // Only BATCH mode reads the configured batch count; with 3 received copies and a batch
        // count of 4, totalUnits is 12 and details is the single-batch pattern.
        final long batchCount = splitMode == TaskSplitMode.BATCH
                ? Pp2mpTaskBatch.configuredBatchCount(original) : 1;
        final long totalUnits = Math.multiplyExact(receivedCopies, batchCount);
        final var definition = splitMode == TaskSplitMode.BATCH
                ? singleDefinition(original) : original.getDefinition();
        final var details = splitMode == TaskSplitMode.BATCH
                ? restore(definition, level) : original;
        if (!Pp2mpTaskBatch.hasValidPrimaryOutput(details))
            throw new IllegalArgumentException("Invalid fake crafting primary output");
        // Each pool is seeded with the whole received total of its slot's key, so slots that share
        // a key each get that same total.
        final var singleInputs = details.getInputs();
        final var pools = new KeyCounter[singleInputs.length];
        for (int slot = 0; slot < pools.length; slot++)
        {
            final var key = singleInputs[slot].getPossibleInputs()[0].what();
            pools[slot] = new KeyCounter();
            pools[slot].add(key, available.get(key));
        }
        return new Pp2mpTaskPlan(details, pools, totalUnits);
    }

    /**
     * Re-encodes the pattern with every sparse input and output divided by the configured batch
     * count, so each amount must divide evenly; with a batch count of 4, 8 iron becomes 2.
     */
    public static AEItemKey singleDefinition(IPatternDetails original)
    {
        final var processing = processing(original);
        final long batchCount = Pp2mpTaskBatch.configuredBatchCount(original);
        final var single = original.getDefinition().toStack();
        AEProcessingPattern.encode(single,
                divide(processing.getSparseInputs(), batchCount),
                divide(processing.getSparseOutputs(), batchCount));
        if (single.getItem() instanceof Pp2mpPatternItem)
        {
            // With fake inputs, the real output marker must exist and its amount is divided by the
            // batch count too; otherwise the marker is removed.
            if (MaterialOutputModeResolver.hasFakeInputs(original))
            {
                final var marker = single.get(
                        ComponentRegistry.REAL_OUTPUT_MARKER);
                if (marker == null)
                    throw new IllegalArgumentException(
                            "Missing fake crafting real output marker");
                single.set(ComponentRegistry.REAL_OUTPUT_MARKER, new GenericStack(
                        marker.what(), ratio(marker.amount(), batchCount)));
            } else single.remove(ComponentRegistry.REAL_OUTPUT_MARKER);
            // The normalized Pp2mp item records a batch count of 1.
            single.set(ComponentRegistry.PATTERN_BATCH_COUNT, 1L);
        }
        // AEItemKey.of yields null for an empty stack, which is rejected here.
        final var definition = AEItemKey.of(single);
        if (definition == null)
            throw new IllegalArgumentException("Normalized processing pattern must not be empty");
        return definition;
    }

    /**
     * Exact positive quotient: 12 over 4 gives 3, while 10 over 4, or a zero or negative value on
     * either side, throws, so the result is always at least 1.
     */
    private static long ratio(long amount, long base)
    {
        if (base <= 0 || amount <= 0 || amount % base != 0)
            throw new IllegalArgumentException("Non-integral processing multiplier");
        return amount / base;
    }

    /**
     * Null gaps are kept so slot positions stay aligned with the sparse layout.
     */
    private static List<GenericStack> divide(List<GenericStack> stacks, long divisor)
    {
        final var values = new ArrayList<GenericStack>(stacks.size());
        for (final var stack : stacks)
            values.add(stack == null ? null :
                    new GenericStack(stack.what(), ratio(stack.amount(), divisor)));
        return values;
    }

    /**
     * Sums amounts per key in first-seen order; null stacks are skipped, non-positive amounts
     * throw and overflow throws from addExact.
     */
    private static Map<AEKey, Long> amounts(List<GenericStack> stacks)
    {
        final var result = new LinkedHashMap<AEKey, Long>();
        for (final var stack : stacks)
        {
            if (stack == null)
                continue;
            if (stack.amount() <= 0)
                throw new IllegalArgumentException("Non-positive pattern amount");
            result.merge(stack.what(), stack.amount(), Math::addExact);
        }
        return result;
    }

    /**
     * Same summing over counters: null counters are skipped, and every entry must be positive.
     */
    public static Map<AEKey, Long> amounts(KeyCounter[] inputs)
    {
        final var result = new LinkedHashMap<AEKey, Long>();
        for (final var counter : inputs)
            if (counter != null)
                for (final var entry : counter)
                {
                    if (entry.getLongValue() <= 0)
                        throw new IllegalArgumentException("Non-positive received amount");
                    result.merge(entry.getKey(), entry.getLongValue(), Math::addExact);
                }
        return result;
    }
}
