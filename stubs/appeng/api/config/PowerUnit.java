// Stand-in for AE2's appeng.api.config.PowerUnit: only the members this mod calls.
package appeng.api.config;

public class PowerUnit {
}
