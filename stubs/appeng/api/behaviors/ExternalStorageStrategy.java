// Stand-in for AE2's appeng.api.behaviors.ExternalStorageStrategy: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.storage.MEStorage;
import org.jetbrains.annotations.Nullable;

public interface ExternalStorageStrategy {
    /** The neighbour's storage as it is now, or null if it exposes none. */
    @Nullable
    MEStorage createWrapper(boolean extractableOnly, Runnable injectOrExtractCallback);
}
