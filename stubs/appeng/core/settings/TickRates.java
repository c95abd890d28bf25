// Stand-in for AE2's appeng.core.settings.TickRates: only the members this mod calls (AE2's default tick ranges).
package appeng.core.settings;

public enum TickRates {
    Interface(5, 120),
    IOPort(1, 5);

    private final int min;
    private final int max;

    TickRates(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
