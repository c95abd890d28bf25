// Stand-in for AE2's appeng.core.AppEng: only the members this mod calls.
package appeng.core;

import appeng.core.network.ClientboundPacket;
import appeng.core.network.clientbound.BlockTransitionEffectPacket;
import appeng.core.network.serverbound.InventoryActionPacket;
import appeng.core.network.serverbound.SwitchGuisPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.jetbrains.annotations.Nullable;

public final class AppEng {
    public static final String MOD_ID = "ae2";
    private static final AppEng INSTANCE = new AppEng();

    private AppEng() {
    }

    public static AppEng instance() {
        return INSTANCE;
    }

    public static ResourceLocation makeId(String id) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, id);
    }

    /** AE2's own payloads, registered as the mod registers its own; no stream codec, as the stand-in never encodes. */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar(MOD_ID)
                .playToServer(InventoryActionPacket.TYPE, null, (packet, context) -> packet.handleOnServer(context))
                .playToServer(SwitchGuisPacket.TYPE, null, (packet, context) -> packet.handleOnServer(context))
                .playToClient(BlockTransitionEffectPacket.TYPE, null, (packet, context) -> packet.handleOnClient(context));
    }

    /** Sends to every server player in the level within dist of (x, y, z), except the given one. */
    public void sendToAllNearExcept(@Nullable Player except, double x, double y, double z, double dist, Level level,
            ClientboundPacket packet) {
        for (var player : level.players()) {
            if (player != except && player instanceof ServerPlayer serverPlayer
                    && player.distanceToSqr(x, y, z) < dist * dist) {
                PacketDistributor.sendToPlayer(serverPlayer, packet);
            }
        }
    }
}
