// Stand-in for AE2's appeng.core.network.ServerboundPacket: only the members this mod calls.
package appeng.core.network;

public class ServerboundPacket {
}
