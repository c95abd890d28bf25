/*
 * Wraps AE's processing-pattern encoding in a PP2MP pattern with the given output config, then
 * adds the batch count and marker components only when they differ from the defaults.
 */
package org.evbevex.pattern;

import java.util.Arrays;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.GenericStack;
import net.minecraft.world.item.ItemStack;
import org.evbevex.registry.component.ComponentRegistry;

/** Encoded PP2MP patterns for the tests, built as the editor's encode builds them. */
public final class Patterns {
    private Patterns() {
    }

    public static ItemStack encoded(GenericStack[] inputs, GenericStack[] outputs, MaterialOutputAttr config,
            long batchCount, GenericStack marker) {
        var stack = Pp2mpPatternItem.encodePattern(
                PatternDetailsHelper.encodeProcessingPattern(Arrays.asList(inputs), Arrays.asList(outputs)), config);
        // A count of 1 leaves the batch-count component unset entirely; a null marker likewise
        // sets nothing.
        if (batchCount != 1) {
            stack.set(ComponentRegistry.PATTERN_BATCH_COUNT, batchCount);
        }
        if (marker != null) {
            stack.set(ComponentRegistry.REAL_OUTPUT_MARKER, marker);
        }
        return stack;
    }
}
