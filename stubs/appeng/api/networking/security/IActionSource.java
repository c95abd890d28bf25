// Stand-in for AE2's appeng.api.networking.security.IActionSource: only the members this mod calls.
package appeng.api.networking.security;

import appeng.me.helpers.PlayerSource;
import java.util.Optional;
import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    Optional<Player> player();

    Optional<IActionHost> machine();

    static IActionSource ofPlayer(Player player) {
        return new PlayerSource(player);
    }
}
