/*
 * Lets the ME terminal's mod search match this mod by short aliases. When the typed term is a
 * substring of any of the four alias strings, every entry whose key belongs to ae2_batchcraft
 * passes. For any other term or entry, the original test runs unchanged.
 */
package org.evbevex.mixin;

import appeng.api.stacks.AEKey;
import appeng.menu.me.common.GridInventoryEntry;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "appeng.client.gui.me.search.ModSearchPredicate", remap = false)
public abstract class ModSearchPredicateMixin {

    @Shadow
    @Final
    private String term;

    @Inject(method = "test(Lappeng/menu/me/common/GridInventoryEntry;)Z", at = @At("HEAD"), cancellable = true)
    private void ae2bc$matchModAlias(GridInventoryEntry entry, CallbackInfoReturnable<Boolean> cir) {
        // Each check asks whether the alias contains the term, not the reverse, so a partial term
        // such as "bc" or "craft" is enough.
        if (!("ae2bc".contains(this.term)
                || "aebc".contains(this.term)
                || "aebatchcraft".contains(this.term)
                || "batchcraft".contains(this.term))) {
            return;
        }

        AEKey key = entry.getWhat();
        // A null key or a key from another mod returns without cancelling, so the original
        // predicate still decides.
        if (key != null && "ae2_batchcraft".equals(key.getModId())) {
            cir.setReturnValue(true);
        }
    }
}
