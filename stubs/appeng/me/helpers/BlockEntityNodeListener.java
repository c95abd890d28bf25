// Stand-in for AE2's appeng.me.helpers.BlockEntityNodeListener: forwards node events to the owning block entity.
package appeng.me.helpers;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;

public class BlockEntityNodeListener<T extends IGridConnectedBlockEntity> implements IGridNodeListener<T> {
    public static final BlockEntityNodeListener<IGridConnectedBlockEntity> INSTANCE = new BlockEntityNodeListener<>();

    @Override
    public void onSaveChanges(T nodeOwner, IGridNode node) {
        nodeOwner.saveChanges();
    }

    @Override
    public void onStateChanged(T nodeOwner, IGridNode node, State state) {
        nodeOwner.onMainNodeStateChanged(state);
    }
}
