// Stand-in for AE2's appeng.core.network.clientbound.BlockTransitionEffectPacket: only the members this mod calls.
package appeng.core.network.clientbound;

import appeng.core.AppEng;
import appeng.core.network.ClientboundPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.block.state.BlockState;

/** Break/place particles and sound; the client side shows nothing here. */
public record BlockTransitionEffectPacket(BlockPos pos, BlockState blockState, Direction direction,
        SoundMode soundMode) implements ClientboundPacket {
    public static final CustomPacketPayload.Type<BlockTransitionEffectPacket> TYPE = new CustomPacketPayload.Type<>(
            AppEng.makeId("block_transition_effect"));

    public enum SoundMode {
        BREAK,
        PLACE,
        NONE
    }

    @Override
    public CustomPacketPayload.Type<BlockTransitionEffectPacket> type() {
        return TYPE;
    }
}
