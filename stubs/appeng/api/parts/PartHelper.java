// Stand-in for AE2's appeng.api.parts.PartHelper: only the members this mod calls.
package appeng.api.parts;

import appeng.core.definitions.AEBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PartHelper {
    private PartHelper() {
    }

    public static @Nullable IPartHost getPartHost(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof IPartHost host ? host : null;
    }

    /** The part host at pos; an empty position (or any, when forced) gets a new cable bus block first. */
    public static @Nullable IPartHost getOrPlacePartHost(Level level, BlockPos pos, boolean force,
            @Nullable Player player) {
        var host = getPartHost(level, pos);
        if (host == null && (force || level.getBlockState(pos).isAir())) {
            level.setBlock(pos, AEBlocks.CABLE_BUS.block().defaultBlockState(), 3);
            host = getPartHost(level, pos);
        }
        return host;
    }
}
