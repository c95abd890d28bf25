// Stand-in for Minecraft's net.minecraft.world.level.Level: block states, block entities and entities by position,
// with the block hooks called where the real game calls them. Only the members this mod and its hosts use.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockAndTintGetter {
    private static final int MIN_Y = -64, MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Every position inside the build height counts as loaded. */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** Flag 1 notifies the neighbours. The old block's onRemove runs, and a new entity block gets its entity. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        var old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        old.onRemove(this, pos, state, false);
        // The new state's onPlace is never called here, unlike Minecraft, which calls it after the
        // old block's onRemove.
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            var existing = blockEntities.get(pos);
            if (existing != null) {
                existing.setBlockState(state);
            } else {
                var created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        // Always leaves air and ignores moving, unlike Minecraft, which leaves the block's fluid
        // behind and adds flag 64 when moving.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Loot tables are not modelled, so dropping spawns nothing. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    public void updateNeighborsAt(BlockPos pos, Block changed) {
        // Visits neighbours in Direction.values() order, unlike Minecraft, which updates west,
        // east, down, up, north, then south.
        for (var direction : Direction.values()) {
            var neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, pos, false);
        }
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (var direction : Direction.values()) {
            var neighbor = pos.relative(direction);
            // Only the neighbour's own signal counts, unlike Minecraft, which also counts a
            // conducting neighbour that is directly powered.
            if (getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) return true;
        }
        return false;
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Adds the entity at its own position, then runs NeoForge's onLoad. */
    public void setBlockEntity(BlockEntity blockEntity) {
        var pos = blockEntity.getBlockPos();
        var previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        invalidateCapabilities(pos);
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        var removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
            invalidateCapabilities(pos);
        }
    }

    public void invalidateCapabilities(BlockPos pos) {
        BlockCapabilityCache.invalidate(this, pos);
    }

    /** Answered by the providers registered through RegisterCapabilitiesEvent for the block entity there. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(getBlockEntity(pos), context);
    }

    /** No spawn protection or world border here. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player && e.isAlive()).map(e -> (Player) e).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        entities.removeIf(e -> !e.isAlive());
        return entities.stream().filter(type::isInstance).filter(e -> e.getBoundingBox().intersects(area)).map(type::cast).toList();
    }

    /** False when an entity that blocks building, other than the given one, overlaps the shape. */
    public boolean isUnobstructed(@Nullable Entity except, VoxelShape shape) {
        return shape.toAabbs().stream().noneMatch(box -> entities.stream()
                .anyMatch(e -> e != except && e.isAlive() && e.blocksBuilding && e.getBoundingBox().intersects(box)));
    }
}
