// Stand-in for AE2's appeng.api.behaviors.GenericInternalInventory: only the members this mod calls or implements.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import org.jetbrains.annotations.Nullable;

public interface GenericInternalInventory {
    int size();

    @Nullable
    GenericStack getStack(int slot);

    @Nullable
    AEKey getKey(int slot);

    long getAmount(int slot);

    long getMaxAmount(AEKey key);

    long getCapacity(AEKeyType type);

    boolean canInsert();

    boolean canExtract();

    void setStack(int slot, @Nullable GenericStack stack);

    boolean isSupportedType(AEKeyType type);

    boolean isAllowedIn(int slot, AEKey what);

    /** Returns the amount inserted (or that would be, on SIMULATE). */
    long insert(int slot, AEKey what, long amount, Actionable mode);

    /** Returns the amount extracted (or that would be, on SIMULATE). */
    long extract(int slot, AEKey what, long amount, Actionable mode);

    void beginBatch();

    void endBatch();

    void endBatchSuppressed();

    void onChange();
}
