// Stand-in for AE2's appeng.core.network.ServerboundPacket: only the members this mod calls.
package appeng.core.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public interface ServerboundPacket extends CustomPacketPayload {
    default void handleOnServer(IPayloadContext context) {
        handleOnServer((ServerPlayer) context.player());
    }

    void handleOnServer(ServerPlayer player);
}
