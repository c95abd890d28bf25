// Stand-in for AE2's appeng.api.networking.IManagedGridNode: only the members this mod and the part/block-entity bases call.
package appeng.api.networking;

import appeng.api.util.AEColor;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setGridColor(AEColor color);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    IManagedGridNode setOwningPlayer(Player player);

    /** Only shown by tools in the real host; kept for the callers. */
    IManagedGridNode setVisualRepresentation(ItemLike item);

    /** Creates the node (alone in a new grid) once the owner is in the world. */
    void create(Level level, @Nullable BlockPos pos);

    void destroy();

    void loadFromNBT(CompoundTag tag);

    void saveToNBT(CompoundTag tag);

    @Nullable
    IGridNode getNode();

    @Nullable
    IGrid getGrid();

    boolean isActive();

    boolean isPowered();

    boolean isOnline();

    /** Runs the action with grid and node when both exist; tells whether it ran. */
    boolean ifPresent(BiConsumer<IGrid, IGridNode> action);
}
