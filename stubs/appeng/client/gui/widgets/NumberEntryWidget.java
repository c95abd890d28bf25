// Stand-in for AE2's appeng.client.gui.widgets.NumberEntryWidget: a number text field with bounds; Enter confirms.
package appeng.client.gui.widgets;

import java.util.OptionalLong;
import java.util.function.Consumer;

import appeng.client.Point;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.style.WidgetStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;

public class NumberEntryWidget implements ICompositeWidget {
    private long minValue = Long.MIN_VALUE;
    private long maxValue = Long.MAX_VALUE;
    private Runnable onConfirm = () -> {
    };
    private final AETextField textField = new AETextField(null, Minecraft.getInstance().font, 0, 0, 60, 12) {
        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            if (keyCode == 257 || keyCode == 335) {
                onConfirm.run();
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
    };
    private WidgetStyle textFieldStyle;

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setLongValue(long value) {
        textField.setValue(Long.toString(value));
    }

    /** Empty while the text is no number or lies outside the bounds. */
    public OptionalLong getLongValue() {
        try {
            long value = Long.parseLong(textField.getValue().trim());
            return value < minValue || value > maxValue ? OptionalLong.empty() : OptionalLong.of(value);
        } catch (NumberFormatException e) {
            return OptionalLong.empty();
        }
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setTextFieldStyle(WidgetStyle style) {
        this.textFieldStyle = style;
    }

    public void setHideValidationIcon(boolean hide) {
    }

    @Override
    public void setPosition(Point position) {
        textField.setPosition(position.x(), position.y());
    }

    /** The text field goes where its own style says, if it has one, else at the widget's position. */
    @Override
    public void populateScreen(Consumer<AbstractWidget> addWidget, Rect2i bounds, AEBaseScreen<?> screen) {
        if (textFieldStyle != null) {
            var position = textFieldStyle.resolve(bounds);
            textField.setPosition(position.x(), position.y());
        }
        // Only the text field is added, so setHideValidationIcon has no effect; AE2's widget also
        // adds its step buttons and a validation icon.
        addWidget.accept(textField);
    }
}
