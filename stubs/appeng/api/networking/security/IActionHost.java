// Stand-in for AE2's appeng.api.networking.security.IActionHost: only the members this mod calls.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;
import org.jetbrains.annotations.Nullable;

public interface IActionHost {
    @Nullable
    IGridNode getActionableNode();
}
