// Stand-in for AE2's appeng.api.config.PowerUnit: only the members this mod calls.
package appeng.api.config;

public enum PowerUnit {
    AE(1), FE(0.5);

    private final double aeValue; // AE per unit

    PowerUnit(double aeValue) {
        this.aeValue = aeValue;
    }

    public double convertTo(PowerUnit target, double value) {
        return value * this.aeValue / target.aeValue;
    }
}
