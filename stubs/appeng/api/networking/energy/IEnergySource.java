// Stand-in for AE2's appeng.api.networking.energy.IEnergySource: only the members this mod calls.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergySource {
    /** Extracts up to amount AE; returns what was (or would be) extracted. */
    double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier);
}
