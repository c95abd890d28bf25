// Stand-in for AE2's appeng.api.storage.ILinkStatus: only the members this mod calls.
package appeng.api.storage;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public interface ILinkStatus {
    boolean connected();

    /** Why the link is down, when the host knows. */
    @Nullable
    Component statusDescription();

    static ILinkStatus ofConnected() {
        return new Status(true, null);
    }

    static ILinkStatus ofDisconnected() {
        return new Status(false, null);
    }

    static ILinkStatus ofDisconnected(Component reason) {
        return new Status(false, reason);
    }

    record Status(boolean connected, @Nullable Component statusDescription) implements ILinkStatus {
    }
}
