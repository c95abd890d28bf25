// Stand-in for AE2's appeng.items.tools.powered.powersink.PoweredItemCapabilities: only the members this mod calls.
package appeng.items.tools.powered.powersink;

public class PoweredItemCapabilities {
}
