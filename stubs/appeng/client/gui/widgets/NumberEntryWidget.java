// Stand-in for AE2's appeng.client.gui.widgets.NumberEntryWidget: a number field with bounds; a value outside them is invalid.
package appeng.client.gui.widgets;

import java.util.OptionalLong;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.style.WidgetStyle;

public class NumberEntryWidget implements ICompositeWidget {
    private long minValue = Long.MIN_VALUE;
    private long maxValue = Long.MAX_VALUE;
    private String text = "0";
    private Runnable onConfirm = () -> {
    };

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setLongValue(long value) {
        this.text = Long.toString(value);
    }

    /** Empty while the text is no number or lies outside the bounds. */
    public OptionalLong getLongValue() {
        try {
            long value = Long.parseLong(text.trim());
            return value < minValue || value > maxValue ? OptionalLong.empty() : OptionalLong.of(value);
        } catch (NumberFormatException e) {
            return OptionalLong.empty();
        }
    }

    public void setValue(String text) {
        this.text = text;
    }

    /** Enter in the field runs the confirm action. */
    public void confirm() {
        onConfirm.run();
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setTextFieldStyle(WidgetStyle style) {
    }

    public void setHideValidationIcon(boolean hide) {
    }

    @Override
    public void setPosition(Point position) {
    }
}
