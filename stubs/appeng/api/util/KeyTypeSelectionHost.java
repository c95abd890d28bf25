// Stand-in for AE2's appeng.api.util.KeyTypeSelectionHost: only the members this mod calls.
package appeng.api.util;

public interface KeyTypeSelectionHost {
    KeyTypeSelection getKeyTypeSelection();
}
