// Stand-in for AE2's appeng.api.util.KeyTypeSelection: which key types are enabled, among the supported ones.
package appeng.api.util;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class KeyTypeSelection {
    private final Runnable listener;
    private final Map<AEKeyType, Boolean> enabled = new LinkedHashMap<>();

    public KeyTypeSelection(Runnable listener, Predicate<AEKeyType> supported) {
        this.listener = listener;
        for (var type : AEKeyTypes.getAll()) {
            if (supported.test(type)) {
                enabled.put(type, true);
            }
        }
    }
}
