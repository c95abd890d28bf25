// Stand-in for AE2's appeng.core.network.ClientboundPacket: only the members this mod calls.
package appeng.core.network;

public class ClientboundPacket {
}
