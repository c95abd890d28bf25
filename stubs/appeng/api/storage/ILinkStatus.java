// Stand-in for AE2's appeng.api.storage.ILinkStatus: only the members this mod calls.
package appeng.api.storage;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public interface ILinkStatus {
    boolean connected();

    /** Why the link is down; the stand-in knows no reasons. */
    @Nullable
    default Component statusDescription() {
        return null;
    }

    static ILinkStatus ofConnected() {
        return () -> true;
    }

    static ILinkStatus ofDisconnected() {
        return () -> false;
    }
}
