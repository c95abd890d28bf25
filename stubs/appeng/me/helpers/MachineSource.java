// Stand-in for AE2's appeng.me.helpers.MachineSource: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

public record MachineSource(IActionHost host) implements IActionSource {
}
