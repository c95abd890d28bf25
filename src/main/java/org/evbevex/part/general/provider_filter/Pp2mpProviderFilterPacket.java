/*
 * Carries a provider-filter menu's container id, an int binding, a synced flag and a config from
 * server to client. The wire form is a varint id, a fixed-width int, a boolean, and then the
 * config's own encoding. register binds the packet type and codec to client-bound handling under
 * the "ae2_batchcraft" namespace. On arrival, handleOnClient passes the packet to the player's
 * open menu only when that menu is a provider-filter menu with the same container id.
 */
package org.evbevex.part.general.provider_filter;

import appeng.core.network.ClientboundPacket;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.jspecify.annotations.NonNull;

/**
 * Full-state sync between {@link Pp2mpProviderFilterMenu} server and client.
 */
public record Pp2mpProviderFilterPacket(
        int containerId,
        int binding,
        boolean synced,
        Pp2mpProviderFilterConfig config
) implements ClientboundPacket {
    public static final Type<Pp2mpProviderFilterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_provider_filter")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, Pp2mpProviderFilterPacket> STREAM_CODEC =
            StreamCodec.ofMember(Pp2mpProviderFilterPacket::write, Pp2mpProviderFilterPacket::read);

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("ae2_batchcraft")
                .playToClient(TYPE, STREAM_CODEC, (msg, context) -> msg.handleOnClient(context));
    }

    /**
     * Fields must be consumed in exactly the order write emits them (varint, int, boolean,
     * config). Any reordering misreads every later byte in the buffer.
     */
    private static Pp2mpProviderFilterPacket read(RegistryFriendlyByteBuf in) {
        int containerId = in.readVarInt();
        int binding = in.readInt();
        boolean synced = in.readBoolean();
        return new Pp2mpProviderFilterPacket(containerId, binding, synced, Pp2mpProviderFilterConfig.read(in));
    }

    private void write(RegistryFriendlyByteBuf out) {
        out.writeVarInt(this.containerId);
        out.writeInt(this.binding);
        out.writeBoolean(this.synced);
        this.config.write(out);
    }

    @Override
    public void handleOnClient(Player player) {
        // Drops the packet when the player has meanwhile closed the menu or opened another window
        // with a different id. This keeps stale state out of a newer menu.
        if (!(player.containerMenu instanceof Pp2mpProviderFilterMenu menu) || menu.containerId != this.containerId) {
            return;
        }
        menu.receive(this);
    }

    @Override
    public CustomPacketPayload.@NonNull Type<Pp2mpProviderFilterPacket> type() {
        return TYPE;
    }
}
