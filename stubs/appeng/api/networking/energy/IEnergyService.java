// Stand-in for AE2's appeng.api.networking.energy.IEnergyService: only the members this mod calls.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

public interface IEnergyService extends IEnergySource {
    /** Stores up to amt AE; returns the part that did not fit. */
    double injectPower(double amt, Actionable mode);
}
