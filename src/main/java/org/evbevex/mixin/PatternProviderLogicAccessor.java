/*
 * Exposes the private onStackReturnedToNetwork of the pattern provider logic, so the bulk and
 * immediate return paths can report stacks they push into storage.
 */
package org.evbevex.mixin;

import appeng.api.stacks.GenericStack;
import appeng.helpers.patternprovider.PatternProviderLogic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(PatternProviderLogic.class)
public interface PatternProviderLogicAccessor {

    @Invoker("onStackReturnedToNetwork")
    void ae2bc$onStackReturnedToNetwork(GenericStack stack);
}
