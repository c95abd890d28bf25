// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: records the handlers by
// payload type and direction, for PacketDistributor's in-process delivery.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jetbrains.annotations.Nullable;

public class PayloadRegistrar {
    /**
     * These static tables are shared by every registrar, whatever its version.
     */
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> TO_CLIENT = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> TO_SERVER = new HashMap<>();

    /**
     * The version shows only in the error message; NeoForge checks it against the other side's.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** The codec is not used: payloads are handed over in-process, never encoded. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_CLIENT, type, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_SERVER, type, handler);
    }

    private PayloadRegistrar add(Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers, CustomPacketPayload.Type<?> type,
            IPayloadHandler<?> handler) {
        if (handlers.putIfAbsent(type, handler) != null) {
            throw new IllegalStateException("Payload " + type.id() + " already registered (version " + version + ")");
        }
        return this;
    }

    @Nullable
    public static IPayloadHandler<?> handler(CustomPacketPayload.Type<?> type, boolean toServer) {
        return (toServer ? TO_SERVER : TO_CLIENT).get(type);
    }
}
