// Stand-in for AE2's appeng.me.helpers.IGridConnectedBlockEntity: a block entity owning a main grid node.
package appeng.me.helpers;

import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

public interface IGridConnectedBlockEntity {
    IManagedGridNode getMainNode();

    void saveChanges();

    default void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }
}
