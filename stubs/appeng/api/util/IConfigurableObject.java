// Stand-in for AE2's appeng.api.util.IConfigurableObject: only the members this mod calls.
package appeng.api.util;

public interface IConfigurableObject {
    IConfigManager getConfigManager();
}
