// Stand-in for AE2's appeng.me.helpers.PlayerSource: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.security.IActionSource;
import net.minecraft.world.entity.player.Player;

public record PlayerSource(Player player) implements IActionSource {
}
