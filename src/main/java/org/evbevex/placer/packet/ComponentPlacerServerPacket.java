/*
 * Sends the client's choice between frequency mode and placement mode to the server, which stores
 * it on the placer the player holds. The codec carries a single boolean. register binds it to the
 * server-bound channel, so each arrival runs handleOnServer.
 */
package org.evbevex.placer.packet;

import appeng.core.network.ServerboundPacket;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.evbevex.placer.ComponentPlacerData;
import org.evbevex.placer.ComponentPlacerItem;
import org.jspecify.annotations.NonNull;

/**
 * true selects frequency mode and false selects placement mode, matching the two message keys used
 * below.
 */
public record ComponentPlacerServerPacket(boolean frequencyMode) implements ServerboundPacket {
    public static final CustomPacketPayload.Type<ComponentPlacerServerPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "component_placer_server_packet")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ComponentPlacerServerPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeBoolean(packet.frequencyMode()),
            buffer -> new ComponentPlacerServerPacket(buffer.readBoolean())
    );

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("ae2_batchcraft");
        registrar.playToServer(TYPE, STREAM_CODEC, (payload, ctx) -> payload.handleOnServer(ctx));
    }

    @Override
    public void handleOnServer(ServerPlayer player) {
        // The result is checked with isEmpty, so when no placer is held the packet changes nothing
        // and no message is shown.
        ItemStack held = ComponentPlacerItem.getHeldPlacer(player);
        if (!held.isEmpty()) {
            ComponentPlacerData.frequencyMode(held, this.frequencyMode);
            // The true argument shows the translated mode name above the hotbar instead of in
            // chat.
            player.displayClientMessage(Component.translatable(this.frequencyMode ? "message.ae2_batchcraft.component_placer.mode.frequency" : "message.ae2_batchcraft.component_placer.mode.placement"), true);
        }
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
