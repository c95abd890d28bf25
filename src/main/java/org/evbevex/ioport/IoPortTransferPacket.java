/*
 * Carries the server's IO port transfer data, fullness mode and operation mode to one client's
 * open menu. Ae2bcIoPortMenu creates it during change detection, and STREAM_CODEC serializes it
 * with write and read. On arrival, handleOnClient hands it to the matching menu's applySnapshot.
 * Because it is a record, its equality also lets the menu skip unchanged resends.
 */
package org.evbevex.ioport;

import appeng.api.config.FullnessMode;
import appeng.api.config.OperationMode;
import appeng.core.network.ClientboundPacket;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.jspecify.annotations.NonNull;

public record IoPortTransferPacket(
        int containerId,
        IoPortTransferData data,
        FullnessMode fullMode,
        OperationMode operationMode) implements ClientboundPacket {

    public static final CustomPacketPayload.Type<IoPortTransferPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "io_port_transfer"));

    public static final StreamCodec<RegistryFriendlyByteBuf, IoPortTransferPacket> STREAM_CODEC = StreamCodec.ofMember(
            IoPortTransferPacket::write, IoPortTransferPacket::read);

    /**
     * Registered for server-to-client delivery only, under the mod's namespace; the handler just
     * forwards to handleOnClient.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("ae2_batchcraft").playToClient(
                TYPE,
                STREAM_CODEC,
                (packet, context) -> packet.handleOnClient(context));
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        // Field order here must match read exactly: container id, transfer data, fullness mode,
        // then operation mode.
        buffer.writeVarInt(containerId);
        data.write(buffer);
        buffer.writeEnum(fullMode);
        buffer.writeEnum(operationMode);
    }

    private static IoPortTransferPacket read(RegistryFriendlyByteBuf buffer) {
        return new IoPortTransferPacket(
                buffer.readVarInt(),
                IoPortTransferData.read(buffer),
                buffer.readEnum(FullnessMode.class),
                buffer.readEnum(OperationMode.class));
    }

    public void handleOnClient(Player player) {
        // The id and type checks drop a packet that arrives after the player closed or switched
        // menus, so a stale snapshot never lands in another screen.
        if (player.containerMenu.containerId == containerId
                && player.containerMenu instanceof Ae2bcIoPortMenu menu) {
            menu.applySnapshot(this);
        }
    }

    @Override
    public CustomPacketPayload.@NonNull Type<IoPortTransferPacket> type() {
        return TYPE;
    }
}
