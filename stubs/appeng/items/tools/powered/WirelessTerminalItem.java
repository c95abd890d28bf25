// Stand-in for AE2's appeng.items.tools.powered.WirelessTerminalItem: only the members this mod calls.
package appeng.items.tools.powered;

public class WirelessTerminalItem {
}
