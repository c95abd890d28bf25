// Stand-in for AE2's appeng.api.util.KeyTypeSelection: which key types are enabled; nothing reads the selection, so none is kept.
package appeng.api.util;

import appeng.api.stacks.AEKeyType;
import java.util.function.Predicate;

public class KeyTypeSelection {
    public KeyTypeSelection(Runnable listener, Predicate<AEKeyType> supported) {
    }
}
