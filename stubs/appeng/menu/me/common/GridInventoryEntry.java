// Stand-in for AE2's appeng.menu.me.common.GridInventoryEntry: only the members this mod calls.
package appeng.menu.me.common;

import appeng.api.stacks.AEKey;

import org.jetbrains.annotations.Nullable;

public class GridInventoryEntry {
    @Nullable
    private final AEKey what;

    public GridInventoryEntry(@Nullable AEKey what) {
        this.what = what;
    }

    @Nullable
    public AEKey getWhat() {
        return what;
    }
}
