// Stand-in for AE2's appeng.util.InteractionUtil: only the members this mod calls.
package appeng.util;

import net.minecraft.world.entity.player.Player;

public final class InteractionUtil {
    private InteractionUtil() {
    }

    /** Sneaking selects the alternate use of items and blocks. */
    public static boolean isInAlternateUseMode(Player player) {
        return player.isShiftKeyDown();
    }
}
