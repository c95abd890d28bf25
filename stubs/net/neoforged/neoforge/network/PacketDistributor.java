// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: delivers payloads in-process to the
// handler registered for their type. One client at a time is connected (connect); without one, client-bound
// payloads reach nobody.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static ServerPlayer serverPlayer;
    private static Player clientPlayer;

    private PacketDistributor() {
    }

    /** Stand-in for a client joining: its player and the server's player for it. */
    public static void connect(ServerPlayer server, Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    public static boolean isConnected(ServerPlayer server) {
        return server == serverPlayer;
    }

    /** The connected client's player for this server player, else null. */
    public static Player clientOf(ServerPlayer server) {
        return server == serverPlayer ? clientPlayer : null;
    }

    /** The server's player for this connected client player, else null. */
    public static ServerPlayer serverOf(Player client) {
        return client == clientPlayer ? serverPlayer : null;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (serverPlayer == null) {
            throw new IllegalStateException("No client is connected");
        }
        deliver(payload, true, serverPlayer);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == serverPlayer) {
            // Any other player gets nothing, where NeoForge sends to that player's connection.
            deliver(payload, false, clientPlayer);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        var handler = (IPayloadHandler<CustomPacketPayload>) PayloadRegistrar.handler(payload.type(), toServer);
        if (handler == null) {
            throw new IllegalStateException("No handler for payload " + payload.type().id());
        }
        // The handler runs at once inside the sender's call, with no network in between.
        handler.handle(payload, () -> receiver);
    }
}
