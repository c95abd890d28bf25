// Stand-in for AE2's appeng.api.networking.IGridNode: only the members this mod calls.
package appeng.api.networking;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    IGrid getGrid();

    boolean isActive();

    boolean isOnline();

    Object getOwner();

    @Nullable
    <T> T getService(Class<T> serviceClass);

    @Nullable
    UUID getOwningPlayerProfileId();
}
