// Stand-in for AE2's appeng.util.ConfigMenuInventory: only the members this mod calls.
package appeng.util;

public class ConfigMenuInventory {
}
