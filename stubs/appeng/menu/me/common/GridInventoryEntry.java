// Stand-in for AE2's appeng.menu.me.common.GridInventoryEntry: only the members this mod calls.
package appeng.menu.me.common;

import appeng.api.stacks.AEKey;

import org.jetbrains.annotations.Nullable;

public class GridInventoryEntry {
    @Nullable
    private final AEKey what;

    private long storedAmount;
    private boolean craftable;

    public GridInventoryEntry(@Nullable AEKey what) {
        this.what = what;
    }

    public GridInventoryEntry(@Nullable AEKey what, long storedAmount, boolean craftable) {
        this.what = what;
        this.storedAmount = storedAmount;
        this.craftable = craftable;
    }

    public long getStoredAmount() {
        return storedAmount;
    }

    public boolean isCraftable() {
        return craftable;
    }

    @Nullable
    public AEKey getWhat() {
        return what;
    }
}
