// Stand-in for AE2's appeng.crafting.pattern.AEProcessingPattern: only the members this mod calls.
package appeng.crafting.pattern;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Decoded from the definition's ENCODED_PROCESSING_PATTERN component. Inputs and outputs are condensed: equal keys
 * across sparse slots merge into one entry, in first-slot order. Each input offers its key with amount 1 and a
 * multiplier equal to the total amount.
 */
public class AEProcessingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final List<GenericStack> sparseInputs;
    private final List<GenericStack> sparseOutputs;
    private final IInput[] inputs;
    private final List<GenericStack> outputs;

    public AEProcessingPattern(AEItemKey definition) {
        this.definition = Objects.requireNonNull(definition);
        var encoded = definition.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) {
            throw new IllegalArgumentException("Given item does not encode a processing pattern: " + definition);
        }
        this.sparseInputs = encoded.sparseInputs();
        this.sparseOutputs = encoded.sparseOutputs();
        this.outputs = condense(sparseOutputs);
        var condensedInputs = condense(sparseInputs);
        if (condensedInputs.isEmpty() || outputs.isEmpty()) {
            throw new IllegalArgumentException("Processing pattern needs at least one input and one output");
        }
        this.inputs = new IInput[condensedInputs.size()];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = new Input(condensedInputs.get(i));
        }
    }

    /** Writes the pattern data onto the stack. */
    public static void encode(ItemStack stack, List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
        if (sparseInputs.stream().noneMatch(Objects::nonNull) || sparseOutputs.stream().noneMatch(Objects::nonNull)) {
            throw new IllegalArgumentException("Processing pattern needs at least one input and one output");
        }
        stack.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(sparseInputs, sparseOutputs));
    }

    private static List<GenericStack> condense(List<GenericStack> sparse) {
        var totals = new LinkedHashMap<AEKey, Long>();
        for (var stack : sparse) {
            if (stack != null) {
                totals.merge(stack.what(), stack.amount(), Long::sum);
            }
        }
        var result = new ArrayList<GenericStack>();
        totals.forEach((key, amount) -> result.add(new GenericStack(key, amount)));
        return List.copyOf(result);
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return outputs;
    }

    public List<GenericStack> getSparseInputs() {
        return sparseInputs;
    }

    public List<GenericStack> getSparseOutputs() {
        return sparseOutputs;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && definition.equals(((AEProcessingPattern) o).definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    private record Input(GenericStack total) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return new GenericStack[] { new GenericStack(total.what(), 1) };
        }

        @Override
        public long getMultiplier() {
            return total.amount();
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return total.what().equals(input);
        }

        /** Processing inputs leave nothing behind. */
        @Override
        public @Nullable AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
