/*
 * Keeps the component placer item from being treated as a trigger for P2P tunnel attunement. An
 * empty stack is returned at the head of the lookup, so no tunnel part is chosen for the placer.
 */
package org.evbevex.mixin;

import appeng.api.features.P2PTunnelAttunement;

import net.minecraft.world.item.ItemStack;

import org.evbevex.placer.ComponentPlacerItem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(P2PTunnelAttunement.class)
public abstract class P2PTunnelAttunementMixin {

    @Inject(method = "getTunnelPartByTriggerItem", at = @At("HEAD"), cancellable = true)
    private static void ae2bc$keepPlacerMemoryCardInteraction(ItemStack trigger,
                                                              CallbackInfoReturnable<ItemStack> cir) {
        // Every other item falls through to the normal attunement lookup.
        if (trigger.getItem() instanceof ComponentPlacerItem) {
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }
}
