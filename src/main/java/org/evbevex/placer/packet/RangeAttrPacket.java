/*
 * Encodes and decodes a Pos as three VarInts in x, y, z order; both halves of the client packet
 * use it, so their position fields stay aligned.
 */
package org.evbevex.placer.packet;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.evbevex.core.placer.Pos;

public interface RangeAttrPacket {
    static void write(RegistryFriendlyByteBuf buffer, Pos pos) {
        buffer.writeVarInt(pos.x());
        buffer.writeVarInt(pos.y());
        buffer.writeVarInt(pos.z());
    }

    static Pos read(RegistryFriendlyByteBuf buffer) {
        return new Pos(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
    }
}
