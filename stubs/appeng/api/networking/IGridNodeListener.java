// Stand-in for AE2's appeng.api.networking.IGridNodeListener: only the members this mod calls.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);

    default void onStateChanged(T nodeOwner, IGridNode node, State state) {
    }

    default void onGridChanged(T nodeOwner, IGridNode node) {
    }

    enum State { POWER, CHANNEL, GRID_BOOT }
}
