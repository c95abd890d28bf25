/*
 * Holds a box selection of blocks in one dimension, built in two steps: start records the first
 * corner and complete adds the second, each returning a new record. validate checks that the box
 * is finished, flat on at least one axis and within 16 blocks per axis and 256 blocks in all.
 * positions turns a valid box, shifted by a pose offset, into a list of every block in it. CODEC
 * and STREAM_CODEC serialize the record and write the second corner only when it is present.
 */
package org.evbevex.placer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.evbevex.core.placer.SelectionStatus;
import org.jetbrains.annotations.Nullable;

public record ComponentPlacerSelection(ResourceLocation dimension, BlockPos first, @Nullable BlockPos second) {
    /**
     * The second corner is an optional field, so an unfinished selection round-trips with second
     * set to null.
     */
    public static final Codec<ComponentPlacerSelection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("dimension").forGetter(ComponentPlacerSelection::dimension),
            BlockPos.CODEC.fieldOf("first").forGetter(ComponentPlacerSelection::first),
            BlockPos.CODEC.optionalFieldOf("second").forGetter(selection -> Optional.ofNullable(selection.second())))
            .apply(instance, (dimension, first, second) -> new ComponentPlacerSelection(dimension, first, second.orElse(null))));
    public static final StreamCodec<RegistryFriendlyByteBuf, ComponentPlacerSelection> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
        buffer.writeResourceLocation(value.dimension());
        buffer.writeBlockPos(value.first());
        // A presence flag comes before the optional second corner. The reader reads the flag first
        // and reads a BlockPos only when the flag is true, so writer and reader must keep this
        // order.
        buffer.writeBoolean(value.second() != null);
        if (value.second() != null) {
            buffer.writeBlockPos(value.second());
        }
    }, buffer -> new ComponentPlacerSelection(
            buffer.readResourceLocation(),
            buffer.readBlockPos(),
            buffer.readBoolean() ? buffer.readBlockPos() : null));

    private static final int MAX_AXIS_SIZE = 16;
    /**
     * 16 * 16 = 256, one full flat 16 by 16 layer.
     */
    private static final int MAX_TARGETS = MAX_AXIS_SIZE * MAX_AXIS_SIZE;

    public ComponentPlacerSelection {
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(first, "first");
        // Keeping only immutable() forms means later changes to a caller's mutable position cannot
        // alter the stored corners.
        first = first.immutable();
        second = second == null ? null : second.immutable();
    }

    public static ComponentPlacerSelection start(ResourceLocation dimension, BlockPos first) {
        return new ComponentPlacerSelection(dimension, first, null);
    }

    public ComponentPlacerSelection complete(BlockPos last) {
        return new ComponentPlacerSelection(this.dimension, this.first, last);
    }

    /**
     * Checks run in this order: INCOMPLETE without a second corner, SELECTION_NOT_ALLOWED when all
     * three axes differ, then VALID or TOO_LARGE by the size limits.
     */
    public SelectionStatus validate() {
        if (this.second == null) {
            return SelectionStatus.INCOMPLETE;
        }

        // Selections that span all three axes are not allowed; at least one axis must be flat.
        int varying = (this.first.getX() == this.second.getX() ? 0 : 1)
                + (this.first.getY() == this.second.getY() ? 0 : 1)
                + (this.first.getZ() == this.second.getZ() ? 0 : 1);
        // Corners (0,0,0) and (3,2,0) differ on X and Y only, so varying is 2 and the check
        // passes. Corners (0,0,0) and (1,1,1) give 3 and are rejected.
        if (varying == 3) {
            return SelectionStatus.SELECTION_NOT_ALLOWED;
        }

        // Sizes are inclusive and computed as long, so extreme coordinates cannot overflow. For
        // example, x values 5 and 2 give |5-2|+1 = 4.
        long sx = this.size(this.first.getX(), this.second.getX());
        long sy = this.size(this.first.getY(), this.second.getY());
        long sz = this.size(this.first.getZ(), this.second.getZ());
        // Corners (0,0,0) and (15,0,15) give 16 * 1 * 16 = 256, which is VALID. Corners (0,0,0)
        // and (16,0,0) give sx = 17, which is TOO_LARGE.
        return sx <= MAX_AXIS_SIZE && sy <= MAX_AXIS_SIZE && sz <= MAX_AXIS_SIZE && sx * sy * sz <= MAX_TARGETS
                ? SelectionStatus.VALID
                : SelectionStatus.TOO_LARGE;
    }

    public int sizeX() {
        // Returns the inclusive width along X, or 0 while the second corner is missing.
        return this.second == null ? 0 : (int) this.size(this.first.getX(), this.second.getX());
    }

    public int sizeY() {
        return this.second == null ? 0 : (int) this.size(this.first.getY(), this.second.getY());
    }

    public int sizeZ() {
        return this.second == null ? 0 : (int) this.size(this.first.getZ(), this.second.getZ());
    }

    /**
     * Any selection that validate does not call VALID yields an empty list, so callers get at most
     * 256 positions.
     */
    public List<BlockPos> positions(ComponentPlacerPose pose) {
        if (this.second == null || this.validate() != SelectionStatus.VALID) {
            return List.of();
        }

        // The pose offset is added to both ends of each axis. This moves the whole box without
        // changing its size.
        int minX = Math.min(this.first.getX(), this.second.getX()) + pose.pos().x();
        int minY = Math.min(this.first.getY(), this.second.getY()) + pose.pos().y();
        int minZ = Math.min(this.first.getZ(), this.second.getZ()) + pose.pos().z();
        int maxX = Math.max(this.first.getX(), this.second.getX()) + pose.pos().x();
        int maxY = Math.max(this.first.getY(), this.second.getY()) + pose.pos().y();
        int maxZ = Math.max(this.first.getZ(), this.second.getZ()) + pose.pos().z();
        // The capacity equals the exact number of positions the loops add.
        var result = new ArrayList<BlockPos>(this.sizeX() * this.sizeY() * this.sizeZ());
        // Y is the outer loop, then Z, then X. Positions fill each row along X, then the rows
        // along Z, then each layer upward.
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    result.add(new BlockPos(x, y, z));
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Returns the inclusive distance. Equal values give 1.
     */
    private long size(int firstValue, int secondValue) {
        return Math.abs((long) firstValue - (long) secondValue) + 1L;
    }
}
