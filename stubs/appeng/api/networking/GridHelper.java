// Stand-in for AE2's appeng.api.networking.GridHelper: only the members this mod calls.
package appeng.api.networking;

import appeng.me.ManagedGridNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class GridHelper {
    private GridHelper() {
    }

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new ManagedGridNode<>(owner, listener);
    }

    /** The node that the block entity at pos exposes on side, if it is a grid node host. */
    @Nullable
    public static IGridNode getExposedNode(Level level, BlockPos pos, Direction side) {
        return level.getBlockEntity(pos) instanceof IInWorldGridNodeHost host ? host.getGridNode(side) : null;
    }
}
