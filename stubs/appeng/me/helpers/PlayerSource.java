// Stand-in for AE2's appeng.me.helpers.PlayerSource: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import java.util.Optional;
import net.minecraft.world.entity.player.Player;

public final class PlayerSource implements IActionSource {
    private final Player player;

    public PlayerSource(Player player) {
        this.player = player;
    }

    @Override
    public Optional<Player> player() {
        return Optional.of(player);
    }

    @Override
    public Optional<IActionHost> machine() {
        return Optional.empty();
    }
}
