// Stand-in for AE2's appeng.core.network.ClientboundPacket: only the members this mod calls.
package appeng.core.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public interface ClientboundPacket extends CustomPacketPayload {
    default void handleOnClient(IPayloadContext context) {
        handleOnClient(context.player());
    }

    default void handleOnClient(Player player) {
    }
}
