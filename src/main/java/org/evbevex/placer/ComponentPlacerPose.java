/*
 * Stores a placement direction and a clamped 3D offset as an immutable value, with a disk codec
 * and a network codec. Every path that builds a pose, whether decoding, the with- methods or
 * resetOffsets, goes through the compact constructor. That makes the range limit hold for every
 * instance, and callers never clamp on their own.
 */
package org.evbevex.placer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.evbevex.common.Utils;
import org.evbevex.core.placer.Pos;
import org.evbevex.placer.packet.RangeAttrPacket;

/**
 * The side the placed part faces, and the offset that shifts the whole selection before placing.
 * Every offset axis is clamped to -MAX_OFFSET..MAX_OFFSET.
 */
public record ComponentPlacerPose(Direction direction, Pos pos) {
    /**
     * One full selection axis (16), so the region can be moved by up to its own largest size.
     */
    private static final int MAX_OFFSET = 16;

    /**
     * North with no offset, also the source of the zero offset for resetOffsets.
     */
    public static final ComponentPlacerPose DEFAULT = new ComponentPlacerPose(Direction.NORTH, new Pos(0, 0, 0));

    /**
     * The offset is stored as flat x, y and z fields next to the direction. Decoded values are
     * clamped by the constructor.
     */
    public static final Codec<ComponentPlacerPose> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Direction.CODEC.fieldOf("direction").forGetter(ComponentPlacerPose::direction),
            Codec.INT.fieldOf("x").forGetter(pose -> pose.pos().x()),
            Codec.INT.fieldOf("y").forGetter(pose -> pose.pos().y()),
            Codec.INT.fieldOf("z").forGetter(pose -> pose.pos().z()))
            .apply(instance, (direction, x, y, z) -> new ComponentPlacerPose(direction, new Pos(x, y, z))));

    /**
     * Direction first, then the offset as three VarInts, the same layout as the menu state packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ComponentPlacerPose> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                // The reader takes the direction and then the offset, so the write order has to
                // match.
                buffer.writeEnum(value.direction());
                RangeAttrPacket.write(buffer, value.pos());
            },
            buffer -> new ComponentPlacerPose(buffer.readEnum(Direction.class), RangeAttrPacket.read(buffer)));

    /**
     * Offsets are clamped here too, so a stored or received pose can never leave the range.
     */
    public ComponentPlacerPose {
        // Example: (20, -30, 5) becomes (16, -16, 5).
        pos = new Pos(clampOffset(pos.x()), clampOffset(pos.y()), clampOffset(pos.z()));
    }

    public static int clampOffset(int value) {
        // Public so menu code can clamp input with the same bounds before building a pose.
        return Utils.clamp(value, -MAX_OFFSET, MAX_OFFSET);
    }

    public ComponentPlacerPose withDirection(Direction value) {
        return new ComponentPlacerPose(value, this.pos);
    }

    public ComponentPlacerPose withOffsets(int x, int y, int z) {
        // Values outside the range are clamped by the constructor, not rejected.
        return new ComponentPlacerPose(this.direction, new Pos(x, y, z));
    }

    public ComponentPlacerPose resetOffsets() {
        // Keeps the direction and brings the offset back to zero.
        return new ComponentPlacerPose(this.direction, DEFAULT.pos());
    }
}
