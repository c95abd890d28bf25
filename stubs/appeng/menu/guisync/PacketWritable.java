// Stand-in for AE2's appeng.menu.guisync.PacketWritable: only the members this mod calls.
package appeng.menu.guisync;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface PacketWritable {
    void writeToPacket(RegistryFriendlyByteBuf data);
}
