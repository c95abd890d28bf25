// Stand-in for AE2's appeng.api.util.IConfigManager: only the members this mod calls.
package appeng.api.util;

public class IConfigManager {
}
