// Stand-in for AE2's appeng.core.settings.TickRates: only the members this mod calls.
package appeng.core.settings;

public class TickRates {
}
