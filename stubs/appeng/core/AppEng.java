// Stand-in for AE2's appeng.core.AppEng: only the members this mod calls.
package appeng.core;

import appeng.core.network.ClientboundPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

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
