// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: only the members this mod calls.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, Short> SHORT = StreamCodec.of((buf, value) -> buf.writeShort(value), FriendlyByteBuf::readShort);
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);

    /** The value travels as the JSON text of its codec (the real game sends NBT); failures throw, as real decoding does. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of(
                (buffer, value) -> buffer.writeUtf(codec.encodeStart(buffer.registryAccess().createSerializationContext(JsonOps.INSTANCE), value)
                        .resultOrPartial(e -> { throw new IllegalStateException("Failed to encode: " + e); }).orElseThrow().toString()),
                buffer -> codec.parse(buffer.registryAccess().createSerializationContext(JsonOps.INSTANCE), JsonParser.parseString(buffer.readUtf()))
                        .resultOrPartial(e -> { throw new IllegalStateException("Failed to decode: " + e); }).orElseThrow());
    }
}
