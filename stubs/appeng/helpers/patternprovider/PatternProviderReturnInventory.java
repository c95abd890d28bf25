// Stand-in for AE2's appeng.helpers.patternprovider.PatternProviderReturnInventory: where machines put results back;
// the provider flushes it into the grid. Closed to inserts while it is being flushed.
package appeng.helpers.patternprovider;

import java.util.function.Consumer;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.helpers.externalstorage.GenericStackInv;

public class PatternProviderReturnInventory extends GenericStackInv {
    public static final int NUMBER_OF_SLOTS = 9;

    private boolean injectingIntoNetwork = false;

    public PatternProviderReturnInventory(Runnable listener) {
        super(AEKeyTypes.getAll(), listener, GenericStackInv.Mode.STORAGE, NUMBER_OF_SLOTS);
    }

    @Override
    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        return injectingIntoNetwork ? 0 : super.insert(slot, what, amount, mode);
    }

    /** Moves every stack into the storage; onSuccess gets each amount that went in. Returns whether anything moved. */
    public boolean injectIntoNetwork(MEStorage storage, IActionSource src, Consumer<GenericStack> onSuccess) {
        if (injectingIntoNetwork) {
            return false;
        }
        injectingIntoNetwork = true;
        try {
            boolean changed = false;
            for (int slot = 0; slot < size(); slot++) {
                var stack = getStack(slot);
                if (stack == null) {
                    continue;
                }
                long inserted = storage.insert(stack.what(), stack.amount(), Actionable.MODULATE, src);
                if (inserted > 0) {
                    changed = true;
                    setStack(slot, new GenericStack(stack.what(), stack.amount() - inserted));
                    onSuccess.accept(new GenericStack(stack.what(), inserted));
                }
            }
            return changed;
        } finally {
            injectingIntoNetwork = false;
        }
    }
}
