// Stand-in for AE2's appeng.util.ConfigInventory: only the members this mod calls.
package appeng.util;

public class ConfigInventory {
}
