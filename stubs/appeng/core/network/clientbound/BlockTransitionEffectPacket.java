// Stand-in for AE2's appeng.core.network.clientbound.BlockTransitionEffectPacket: only the members this mod calls.
package appeng.core.network.clientbound;

public class BlockTransitionEffectPacket {
}
