/*
 * Connects each pattern provider's return inventory to two handlers that move returned stacks into
 * grid storage as soon as they are asked for. One handler inserts a single key and amount
 * directly; the other pushes the whole return inventory. Both report moved stacks through
 * onStackReturnedToNetwork, which can change the unlock state. They share one flag, so neither can
 * start while the other is running on the same provider.
 */
package org.evbevex.mixin;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.helpers.patternprovider.PatternProviderReturnInventory;
import appeng.helpers.patternprovider.UnlockCraftingEvent;

import java.util.Objects;

import org.evbevex.integration.BulkPatternProviderReturnInventory;
import org.evbevex.integration.ImmediatePatternProviderReturnInventory;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PatternProviderLogic.class)
public abstract class PatternProviderLogicMixin {

    @Shadow
    @Final
    private PatternProviderLogicHost host;

    @Shadow
    @Final
    private IManagedGridNode mainNode;

    @Shadow
    @Final
    private IActionSource actionSource;

    @Shadow
    @Final
    private PatternProviderReturnInventory returnInv;

    @Shadow
    @Nullable
    private UnlockCraftingEvent unlockEvent;

    @Shadow
    @Nullable
    private GenericStack unlockStack;

    /**
     * Set while either handler is running and checked first by both, so a nested call from inside
     * a storage insert returns at once instead of recursing.
     */
    @Unique
    private boolean ae2bc$flushingReturnInventory;

    /**
     * Runs at RETURN, so returnInv is already assigned; both casts rely on
     * PatternProviderReturnInventoryMixin adding these interfaces to the return inventory class.
     */
    @Inject(method = "<init>(Lappeng/api/networking/IManagedGridNode;Lappeng/helpers/patternprovider/PatternProviderLogicHost;I)V", at = @At("RETURN"))
    private void ae2bc$installImmediateFlushHandler(IManagedGridNode mainNode, PatternProviderLogicHost host, int patternInventorySize, CallbackInfo ci) {
        ((ImmediatePatternProviderReturnInventory) this.returnInv).ae2bc$setImmediateFlushHandler(this::ae2bc$flushReturnInventoryImmediately);
        ((BulkPatternProviderReturnInventory) this.returnInv).ae2bc$setBulkReturnHandler(this::ae2bc$insertBulkReturn);
    }

    @Unique
    private long ae2bc$insertBulkReturn(AEKey what, long amount, Actionable mode) {
        IGrid grid = this.mainNode.getGrid();
        // With a call already in progress, an inactive node or no grid, zero is reported and the
        // caller keeps the whole amount.
        if (this.ae2bc$flushingReturnInventory || !this.mainNode.isActive() || grid == null) {
            return 0L;
        }

        this.ae2bc$flushingReturnInventory = true;
        try {
            long inserted = grid.getStorageService().getInventory().insert(what, amount, mode, this.actionSource);
            // A storage result outside 0..amount is never passed on; for example, asking for 64
            // and getting 70 back yields 64.
            inserted = Math.clamp(inserted, 0L, amount);
            // Simulated inserts and inserts of zero leave the unlock state alone; only stacks that
            // really moved are reported.
            if (mode == Actionable.MODULATE && inserted > 0L) {
                // Snapshot taken before the callback, so any change it makes to the unlock event
                // or stack can be detected and saved through the host.
                UnlockCraftingEvent oldUnlockEvent = this.unlockEvent;
                GenericStack oldUnlockStack = this.unlockStack;
                PatternProviderLogicAccessor self = (PatternProviderLogicAccessor) (Object) this;
                self.ae2bc$onStackReturnedToNetwork(new GenericStack(what, inserted));
                // The event is compared by identity and the stack by value, so a new but equal
                // stack does not trigger a save.
                if (oldUnlockEvent != this.unlockEvent || !Objects.equals(oldUnlockStack, this.unlockStack)) {
                    this.host.saveChanges();
                }
            }
            return inserted;
        } finally {
            // Cleared in finally, so an exception thrown by storage cannot leave the provider
            // refusing every later insert.
            this.ae2bc$flushingReturnInventory = false;
        }
    }

    @Unique
    private void ae2bc$flushReturnInventoryImmediately() {
        // Same guards as the bulk path; when they fail, the inventory simply keeps its contents
        // for a later flush.
        if (this.ae2bc$flushingReturnInventory || !this.mainNode.isActive()) {
            return;
        }

        var grid = this.mainNode.getGrid();
        if (grid == null) {
            return;
        }

        this.ae2bc$flushingReturnInventory = true;
        try {
            PatternProviderLogicAccessor self = (PatternProviderLogicAccessor) (Object) this;
            // The return inventory does the injecting itself, with onStackReturnedToNetwork passed
            // as the callback for the stacks it moves.
            this.returnInv.injectIntoNetwork(
                    grid.getStorageService().getInventory(),
                    this.actionSource,
                    self::ae2bc$onStackReturnedToNetwork);
        } finally {
            this.ae2bc$flushingReturnInventory = false;
        }
    }
}
