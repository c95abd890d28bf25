// Stand-in for AE2's appeng.blockentity.networking.CableBusBlockEntity: the part host. It holds one part per side
// plus the centre cable, runs their lifecycle, joins side parts to the cable's grid and answers part capabilities.
package appeng.blockentity.networking;

import java.util.ArrayList;
import java.util.List;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.RegisterPartCapabilitiesEvent;
import appeng.api.parts.SelectedPart;
import appeng.api.util.AEColor;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEBlockEntities;
import appeng.me.Grid;
import appeng.parts.networking.CablePart;
import appeng.util.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/**
 * Use: PartItem.useOn places parts (creating this host through PartHelper.getOrPlacePartHost), or call
 * addPart/removePart/breakPart directly. Parts saved under "part_" + side (or "part_center") with their item id.
 */
public class CableBusBlockEntity extends AEBaseBlockEntity implements IPartHost, IInWorldGridNodeHost {
    private static final int CENTER = 6;
    private final IPart[] parts = new IPart[7];

    public CableBusBlockEntity(BlockPos pos, BlockState blockState) {
        super(AEBlockEntities.CABLE_BUS, pos, blockState);
    }

    private static int index(@Nullable Direction side) {
        return side == null ? CENTER : side.ordinal();
    }

    private static @Nullable Direction side(int index) {
        return index == CENTER ? null : Direction.values()[index];
    }

    public IPartHost getCableBus() {
        return this;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public @Nullable IPart getPart(@Nullable Direction side) {
        return parts[index(side)];
    }

    /** The part under the hit point; else the part on the clicked face, else the centre cable. */
    public @Nullable IPart getPartAt(BlockHitResult hit) {
        var part = selectPartWorld(hit.getLocation()).part;
        if (part == null) {
            part = getPart(hit.getDirection());
        }
        return part != null ? part : getPart(null);
    }

    @Override
    public boolean canAddPart(ItemStack stack, @Nullable Direction side) {
        return stack.getItem() instanceof IPartItem<?> partItem && canAddPart(partItem, side);
    }

    private boolean canAddPart(IPartItem<?> partItem, @Nullable Direction side) {
        boolean cable = CablePart.class.isAssignableFrom(partItem.getPartClass());
        return cable == (side == null) && getPart(side) == null;
    }

    @Override
    public <T extends IPart> @Nullable T addPart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player player) {
        if (!canAddPart(partItem, side)) {
            return null;
        }
        T part = partItem.createPart();
        part.setPartHostInfo(side, this, this);
        parts[index(side)] = part;
        if (player != null) {
            part.onPlacement(player);
        }
        if (level != null && !level.isClientSide()) {
            part.addToWorld();
            connectToCable(part);
        }
        partChanged();
        return part;
    }

    @Override
    public void removePart(IPart part) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == part) {
                part.removeFromWorld();
                parts[i] = null;
                partChanged();
                return;
            }
        }
    }

    /** Breaking one part: removes it and spawns its item and additional drops; returns the drops. */
    public List<ItemStack> breakPart(IPart part, boolean wrenched) {
        var drops = new ArrayList<ItemStack>();
        part.addPartDrop(drops, wrenched);
        part.addAdditionalDrops(drops, wrenched);
        removePart(part);
        if (level != null) {
            Platform.spawnDrops(level, worldPosition, drops);
        }
        cleanup();
        return drops;
    }

    /** A colour applied to the block (colour applicator or dye): the centre cable takes it. */
    public boolean recolourBlock(Direction side, AEColor colour, Player who) {
        return getPart(null) instanceof CablePart cable && cable.changeColor(colour, who);
    }

    @Override
    public boolean isEmpty() {
        // Only parts count here, while AE2's part host also counts facades, so a bus holding only
        // a facade stays in place.
        for (var part : parts) {
            if (part != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void cleanup() {
        if (isEmpty() && level != null && !isRemoved()) {
            level.removeBlock(worldPosition, false);
        }
    }

    /** Side parts share the centre cable's grid, as a real cable bus connects them internally. */
    private void connectToCable(IPart part) {
        // The grids are merged with Grid.join here, while AE2 makes a grid connection between the
        // cable's node and each side part's node, and that connection goes away with the part.
        var cable = getPart(null);
        if (cable == null) {
            return;
        }
        var cableNode = cable.getGridNode();
        if (cableNode == null) {
            return;
        }
        for (var other : parts) {
            if (other != null && other != cable && (part == cable || other == part)) {
                var node = other.getGridNode();
                if (node != null && node.getGrid() != cableNode.getGrid()) {
                    Grid.join(cableNode, node);
                }
            }
        }
    }

    /** Part boxes (in pixels, in each part's own frame) turned into block-space boxes. */
    @Override
    public VoxelShape getCollisionShape(@Nullable CollisionContext context) {
        var boxes = new ArrayList<AABB>();
        for (int i = 0; i < parts.length; i++) {
            boxes.addAll(boxesOf(i));
        }
        return new VoxelShape(boxes);
    }

    /** Side parts are checked before the centre cable. */
    @Override
    public SelectedPart selectPartWorld(Vec3 pos) {
        double x = pos.x() - worldPosition.getX(), y = pos.y() - worldPosition.getY(), z = pos.z() - worldPosition.getZ();
        double e = 1e-4;
        for (int i = 0; i < parts.length; i++) {
            for (var box : boxesOf(i)) {
                if (x >= box.minX() - e && x <= box.maxX() + e && y >= box.minY() - e && y <= box.maxY() + e
                        && z >= box.minZ() - e && z <= box.maxZ() + e) {
                    return new SelectedPart(parts[i], side(i));
                }
            }
        }
        return new SelectedPart(null, null);
    }

    private List<AABB> boxesOf(int index) {
        var boxes = new ArrayList<AABB>();
        if (parts[index] != null) {
            var side = side(index);
            parts[index].getBoxes((x1, y1, z1, x2, y2, z2) -> boxes.add(rotate(side, x1, y1, z1, x2, y2, z2)));
        }
        return boxes;
    }

    // In a side part's frame, z = 16 is the block face the part sits on.
    private static AABB rotate(@Nullable Direction side, double x1, double y1, double z1, double x2, double y2,
            double z2) {
        double[] a = map(side, x1, y1, z1);
        double[] b = map(side, x2, y2, z2);
        return new AABB(Math.min(a[0], b[0]) / 16, Math.min(a[1], b[1]) / 16, Math.min(a[2], b[2]) / 16,
                Math.max(a[0], b[0]) / 16, Math.max(a[1], b[1]) / 16, Math.max(a[2], b[2]) / 16);
    }

    private static double[] map(@Nullable Direction side, double x, double y, double z) {
        if (side == null) {
            return new double[] { x, y, z };
        }
        return switch (side) {
            case SOUTH -> new double[] { x, y, z };
            case NORTH -> new double[] { 16 - x, y, 16 - z };
            case EAST -> new double[] { z, y, 16 - x };
            case WEST -> new double[] { 16 - z, y, x };
            case UP -> new double[] { x, z, 16 - y };
            case DOWN -> new double[] { x, 16 - z, y };
        };
    }

    @Override
    public void markForSave() {
        saveChanges();
    }

    @Override
    public void partChanged() {
        saveChanges();
        if (level != null && !level.isClientSide()) {
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    public void onNeighborChanged(BlockPos neighbor) {
        for (var part : parts) {
            if (part != null) {
                part.onNeighborChanged(level, worldPosition, neighbor);
            }
        }
    }

    /** The part on that side exposes its node; otherwise the centre cable's node is reached. */
    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
        var part = getPart(dir) != null ? getPart(dir) : getPart(null);
        return part == null ? null : part.getGridNode();
    }

    /** What the part on that side offers for this capability (see RegisterPartCapabilitiesEvent). */
    public <T> @Nullable T getPartCapability(BlockCapability<T, Direction> capability, Direction side) {
        var part = getPart(side);
        return part == null ? null : RegisterPartCapabilitiesEvent.getCapability(capability, part, side);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            for (var part : parts) {
                if (part != null) {
                    part.addToWorld();
                }
            }
            var cable = getPart(null);
            if (cable != null) {
                connectToCable(cable);
            }
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        for (var part : parts) {
            if (part != null) {
                part.removeFromWorld();
            }
        }
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        for (int i = 0; i < parts.length; i++) {
            var key = partKey(i);
            if (!tag.contains(key)) {
                continue;
            }
            var partTag = tag.getCompound(key);
            var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(partTag.getString("id")));
            if (parts[i] == null && item instanceof IPartItem<?> partItem) {
                var part = partItem.createPart();
                part.setPartHostInfo(side(i), this, this);
                parts[i] = part;
            }
            if (parts[i] != null) {
                parts[i].readFromNBT(partTag, registries);
            }
        }
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                var partTag = new CompoundTag();
                partTag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(parts[i].getPartItem().asItem())));
                parts[i].writeToNBT(partTag, registries);
                tag.put(partKey(i), partTag);
            }
        }
    }

    private static String partKey(int index) {
        var side = side(index);
        return "part_" + (side == null ? "center" : side.getName());
    }
}
