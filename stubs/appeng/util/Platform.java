// Stand-in for AE2's appeng.util.Platform: only the members this mod calls.
package appeng.util;

import appeng.me.helpers.P2PHelper;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class Platform {
    private static final P2PHelper P2P_HELPER = new P2PHelper();

    private Platform() {
    }

    public static P2PHelper p2p() {
        return P2P_HELPER;
    }

    /** A player standing in for the machine's owner; the stand-in world has no per-player permissions. */
    public static Player getFakePlayer(ServerLevel level, @Nullable UUID playerId) {
        // The playerId is ignored and a new ServerPlayer is made on every call, unlike AE2, whose
        // fake player carries the owner's identity.
        return new ServerPlayer(level);
    }

    public static void spawnDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        for (var stack : drops) {
            if (!stack.isEmpty()) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        }
    }

    public static void notifyBlocksOfNeighbors(Level level, BlockPos pos) {
        level.updateNeighborsAt(pos, level.getBlockState(pos).getBlock());
    }
}
