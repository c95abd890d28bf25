// Stand-in for AE2's appeng.core.network.serverbound.InventoryActionPacket: only the members this mod calls.
package appeng.core.network.serverbound;

public class InventoryActionPacket {
}
