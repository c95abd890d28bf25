// Stand-in for AE2's appeng.api.networking.energy.IEnergySource: only the members this mod calls.
package appeng.api.networking.energy;

public class IEnergySource {
}
