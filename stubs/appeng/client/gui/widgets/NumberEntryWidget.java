// Stand-in for AE2's appeng.client.gui.widgets.NumberEntryWidget: only the members this mod calls.
package appeng.client.gui.widgets;

public class NumberEntryWidget {
    private long minValue = Long.MIN_VALUE;
    private long maxValue = Long.MAX_VALUE;

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }
}
