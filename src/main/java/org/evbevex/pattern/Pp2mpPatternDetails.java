/*
 * Pattern details that keep the mod's own item key as the definition, used for equality and
 * hashing, while inputs, outputs and input pushing go to an AE2 processing pattern. That AE2
 * pattern is rebuilt from the definition's encoded processing component. Construction throws
 * IllegalArgumentException when the component is missing or the rebuilt stack has no key, and the
 * menu's encode relies on this to reject a pattern.
 */
package org.evbevex.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AEProcessingPattern;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Pp2mpPatternDetails implements IPatternDetails {
    private final IPatternDetails delegate;
    private final AEItemKey definition;

    public Pp2mpPatternDetails(AEItemKey definition, Level level) {
        this.definition = Objects.requireNonNull(definition);
        var vanillaPattern = this.toVanillaPattern(definition);
        // AEItemKey.of returns null for an empty stack, which is turned into an exception here.
        var vanillaDefinition = AEItemKey.of(vanillaPattern);
        if (vanillaDefinition == null) {
            throw new IllegalArgumentException("Processing pattern must not be empty");
        }
        this.delegate = new AEProcessingPattern(vanillaDefinition);
    }

    @Override
    public AEItemKey getDefinition() {
        return this.definition;
    }

    @Override
    public IInput[] getInputs() {
        return this.delegate.getInputs();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return this.delegate.getOutputs();
    }

    @Override
    public void pushInputsToExternalInventory(KeyCounter[] inputHolder, PatternInputSink inputSink) {
        this.delegate.pushInputsToExternalInventory(inputHolder, inputSink);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode depend only on the definition, so two instances made from the same
        // key are interchangeable.
        return other instanceof Pp2mpPatternDetails details && this.getDefinition().equals(details.getDefinition());
    }

    @Override
    public int hashCode() {
        return this.getDefinition().hashCode();
    }

    private ItemStack toVanillaPattern(AEItemKey definition) {
        // Only the encoded component is copied onto a fresh AE2 processing pattern stack, so the
        // delegate sees a plain AE2 pattern without the mod's extra components.
        if (definition.get(AEComponents.ENCODED_PROCESSING_PATTERN) != null) {
            var pattern = AEItems.PROCESSING_PATTERN.stack();
            pattern.set(AEComponents.ENCODED_PROCESSING_PATTERN, definition.get(AEComponents.ENCODED_PROCESSING_PATTERN));
            return pattern;
        }
        throw new IllegalArgumentException("Unsupported AE2 pattern component");
    }

    public IPatternDetails getDelegate() {
        return this.delegate;
    }
}
