/*
 * Reads the material output settings stored as a data component on a pattern's definition item. It
 * falls back to EMPTY when the pattern, its definition or the component is missing. resolve gives
 * one slot's mode. hasFakeInputs checks whether any filled processing input is set to the fake
 * crafting converter mode.
 */
package org.evbevex.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.AEProcessingPattern;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.registry.component.ComponentRegistry;

public final class MaterialOutputModeResolver {
    private MaterialOutputModeResolver() {
    }

    public static MaterialOutputMode resolve(IPatternDetails pattern, int slot) {
        return attr(pattern).mode(slot);
    }

    public static MaterialOutputAttr attr(IPatternDetails pattern) {
        if (pattern == null) {
            return MaterialOutputAttr.EMPTY;
        }
        AEItemKey definition = pattern.getDefinition();
        if (definition == null) {
            return MaterialOutputAttr.EMPTY;
        }
        // The read-only stack is only queried for the component, never changed.
        ItemStack stack = definition.getReadOnlyStack();
        MaterialOutputAttr config = stack.get(ComponentRegistry.MATERIAL_OUTPUT_CONFIG);
        return config == null ? MaterialOutputAttr.EMPTY : config;
    }

    public static boolean hasFakeInputs(IPatternDetails pattern) {
        // Only a Pp2mpPatternDetails wrapping an AEProcessingPattern can report fake inputs.
        // Anything else gives false.
        if (!(pattern instanceof Pp2mpPatternDetails details)
                || !(details.getDelegate() instanceof AEProcessingPattern processingPattern)) {
            return false;
        }
        MaterialOutputAttr config = attr(pattern);
        List<GenericStack> inputs = processingPattern.getSparseInputs();
        // The sparse input index is used as the mode slot. For inputs [null, X] with slot 0 set to
        // FAKE_CRAFTING_CONVERTER, slot 0 is skipped as empty, so the result is false unless slot
        // 1 has that mode.
        for (int slot = 0; slot < inputs.size(); slot++) {
            if (inputs.get(slot) != null
                    && config.mode(slot) == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
                return true;
            }
        }
        return false;
    }
}
