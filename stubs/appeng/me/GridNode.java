// Stand-in for AE2's appeng.me.GridNode: a node with owner, listener and services, in exactly one grid once created.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import java.util.Map;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public final class GridNode<T> implements IGridNode {
    private final T owner;
    private final IGridNodeListener<? super T> listener;
    private final Map<Class<?>, Object> services;
    @Nullable
    UUID owningPlayer;
    @Nullable
    Grid grid;

    GridNode(T owner, IGridNodeListener<? super T> listener, Map<Class<?>, Object> services, @Nullable UUID owningPlayer) {
        this.owner = owner;
        this.listener = listener;
        this.services = services;
        this.owningPlayer = owningPlayer;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    // Channels are not modelled: a node in a powered grid is online and active.
    @Override
    public boolean isActive() {
        return grid != null && grid.isPowered();
    }

    @Override
    public boolean isOnline() {
        return isActive();
    }

    @Override
    public T getOwner() {
        return owner;
    }

    @Override
    public <S> @Nullable S getService(Class<S> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    @Override
    public @Nullable UUID getOwningPlayerProfileId() {
        return owningPlayer;
    }

    void gridChanged() {
        listener.onGridChanged(owner, this);
        listener.onStateChanged(owner, this, IGridNodeListener.State.GRID_BOOT);
    }

    void stateChanged(IGridNodeListener.State state) {
        listener.onStateChanged(owner, this, state);
    }

    void saveChanges() {
        listener.onSaveChanges(owner, this);
    }
}
