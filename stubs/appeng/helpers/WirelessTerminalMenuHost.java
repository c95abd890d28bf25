// Stand-in for AE2's appeng.helpers.WirelessTerminalMenuHost: only the members this mod calls.
package appeng.helpers;

public class WirelessTerminalMenuHost {
}
