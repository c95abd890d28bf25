// Stand-in for AE2's appeng.api.networking.IGridServiceProvider: the grid calls these on its services.
package appeng.api.networking;

import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

public interface IGridServiceProvider {
    default void onServerStartTick() {
    }

    default void onServerEndTick() {
    }

    /** savedData: data the service saved for the node; the stand-in keeps none, so always null. */
    default void addNode(IGridNode node, @Nullable CompoundTag savedData) {
    }

    default void removeNode(IGridNode node) {
    }
}
