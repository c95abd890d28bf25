// Stand-in for AE2's appeng.me.helpers.MachineSource: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import java.util.Optional;
import net.minecraft.world.entity.player.Player;

public record MachineSource(IActionHost host) implements IActionSource {
    @Override
    public Optional<Player> player() {
        return Optional.empty();
    }

    @Override
    public Optional<IActionHost> machine() {
        return Optional.of(host);
    }
}
