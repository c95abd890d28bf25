// Stand-in for AE2's appeng.api.networking.IInWorldGridNodeHost: only the members this mod calls.
package appeng.api.networking;

import net.minecraft.core.Direction;
import org.jetbrains.annotations.Nullable;

public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(Direction dir);
}
