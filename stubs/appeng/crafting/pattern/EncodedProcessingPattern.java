// Stand-in for AE2's appeng.crafting.pattern.EncodedProcessingPattern: the processing pattern data component.
package appeng.crafting.pattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.serialization.Codec;

import appeng.api.stacks.GenericStack;

/** Sparse lists keep null entries for empty slots. */
public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
    public static final Codec<EncodedProcessingPattern> CODEC = GenericStack.FAULT_TOLERANT_NULLABLE_LIST_CODEC
            .listOf(2, 2)
            .xmap(lists -> new EncodedProcessingPattern(lists.get(0), lists.get(1)),
                    pattern -> List.of(pattern.sparseInputs(), pattern.sparseOutputs()));

    public EncodedProcessingPattern {
        sparseInputs = Collections.unmodifiableList(new ArrayList<>(sparseInputs));
        sparseOutputs = Collections.unmodifiableList(new ArrayList<>(sparseOutputs));
    }

    /** The stand-in has no content that can go missing (no removed mods), so this is always false. */
    public boolean containsMissingContent() {
        return false;
    }
}
