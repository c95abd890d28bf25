// Stand-in for AE2's appeng.api.networking.security.IActionSource: only the members this mod calls.
package appeng.api.networking.security;

import appeng.me.helpers.PlayerSource;
import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    static IActionSource ofPlayer(Player player) {
        return new PlayerSource(player);
    }
}
