// Stand-in for AE2's appeng.me.ManagedGridNode: holds node settings until create(), then owns the GridNode.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.util.AEColor;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class ManagedGridNode<T> implements IManagedGridNode {
    private final T owner;
    private final IGridNodeListener<? super T> listener;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private String tagName = "gn";
    @Nullable
    private UUID owningPlayer;
    @Nullable
    private GridNode<T> node;

    public ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    // Flags, in-world exposure and colour only matter to channels and cable connections, which
    // the stand-in does not model: grids are joined explicitly (Grid.join).
    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorld) {
        return this;
    }

    @Override
    public IManagedGridNode setGridColor(AEColor color) {
        this.gridColor = color;
        return this;
    }

    private AEColor gridColor = AEColor.TRANSPARENT;

    public AEColor getGridColor() {
        return gridColor;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public <S> IManagedGridNode addService(Class<S> serviceClass, S service) {
        if (node != null) {
            throw new IllegalStateException("Services must be added before the node is created");
        }
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public IManagedGridNode setOwningPlayer(Player player) {
        this.owningPlayer = player.getUUID();
        if (node != null) {
            node.owningPlayer = owningPlayer;
            node.saveChanges();
        }
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(ItemLike item) {
        // The item is ignored here, unlike AE2, which keeps it as the node's visual
        // representation.
        return this;
    }

    @Override
    public void create(Level level, @Nullable BlockPos pos) {
        // The level and position go unused, and the node joins a new Grid of its own at once; AE2
        // builds the node for that level.
        if (node == null) {
            node = new GridNode<>(owner, listener, services, owningPlayer);
            new Grid().add(node);
        }
    }

    @Override
    public void destroy() {
        if (node != null) {
            node.grid.remove(node);
            node = null;
        }
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        if (tag.contains(tagName) && tag.getCompound(tagName).hasUUID("owner")) {
            owningPlayer = tag.getCompound(tagName).getUUID("owner");
        }
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
        if (owningPlayer != null) {
            var data = new CompoundTag();
            data.putUUID("owner", owningPlayer);
            tag.put(tagName, data);
        }
    }

    @Override
    public @Nullable IGridNode getNode() {
        return node;
    }

    @Override
    public @Nullable IGrid getGrid() {
        return node == null ? null : node.getGrid();
    }

    @Override
    public boolean isActive() {
        return node != null && node.isActive();
    }

    @Override
    public boolean isPowered() {
        // Here this is the same as isActive, unlike AE2, where isPowered reports power alone, so a
        // powered node without a channel is powered but not active.
        return isActive();
    }

    @Override
    public boolean isOnline() {
        return node != null && node.isOnline();
    }

    @Override
    public boolean ifPresent(BiConsumer<IGrid, IGridNode> action) {
        var grid = getGrid();
        if (grid == null) {
            return false;
        }
        action.accept(grid, node);
        return true;
    }
}
