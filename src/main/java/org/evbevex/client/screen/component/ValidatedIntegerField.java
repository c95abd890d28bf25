/*
 * A single-line integer input that keeps its text within a range read from two suppliers and
 * reports accepted values to a listener. While typing, the filter rejects any text that is not
 * empty and not an integer inside the range. `commitValue` parses, clamps and notifies the
 * listener, and runs when focus is lost or on Enter, keypad Enter or Escape. `syncValue` pushes an
 * outside value into the field, but not while the field is focused or while a just-committed value
 * has not yet come back.
 */
package org.evbevex.client.screen.component;

import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AETextField;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class ValidatedIntegerField extends AETextField {
    private final IntSupplier minimum;
    private final IntSupplier maximum;
    private final IntConsumer changeListener;
    /**
     * Text of the last value sent to the listener that `syncValue` has not yet seen echoed back;
     * while it is set, any other synced value is dropped.
     */
    private String pendingValue;
    /**
     * Last value committed or synced in; it is restored when a commit finds empty or unparsable
     * text.
     */
    private String committedValue;

    public ValidatedIntegerField(ScreenStyle style, Font font, int x, int y, int width, int height, Component narration, IntSupplier minimum, IntSupplier maximum, IntConsumer changeListener) {
        super(style, font, x, y, width, height);
        setBordered(false);
        setMessage(narration);
        this.minimum = minimum;
        this.maximum = maximum;
        this.changeListener = changeListener;
        // The maximum is read once here, e.g. a maximum of 20000 allows 5 characters, and 9 still
        // allows 4.
        setMaxLength(Math.max(4, Integer.toString(maximum.getAsInt()).length()));
        setTextColorUneditable(0xE0E0E0);
        setFilter(this::isValidInput);
    }

    /**
     * Example: committing 40 sets the pending value to "40", so a stale sync of 20 is ignored, and
     * a later sync of 40 clears the pending value.
     */
    public void syncValue(int value) {
        String normalizedValue = Integer.toString(value);
        if (pendingValue != null) {
            if (!pendingValue.equals(normalizedValue)) {
                return;
            }
            pendingValue = null;
        }
        if (!isFocused() && !getValue().equals(normalizedValue)) {
            committedValue = normalizedValue;
            setValue(normalizedValue);
        }
    }

    /**
     * Each intermediate string must itself be in range, so with a minimum of 10, typing "2" on the
     * way to "20" is rejected.
     */
    private boolean isValidInput(String value) {
        if (value.isEmpty()) {
            return true;
        }
        try {
            int parsed = Integer.parseInt(value);
            return parsed >= minimum.getAsInt() && parsed <= maximum.getAsInt();
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    public void commitValue() {
        String value = getValue();
        if (value.isEmpty() || value.equals("-")) {
            if (committedValue != null) {
                setValue(committedValue);
            }
            return;
        }
        long parsed;
        try {
            // Parsing as long lets any digit string reach the clamp instead of failing on int
            // overflow.
            parsed = Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            if (committedValue != null) {
                setValue(committedValue);
            }
            return;
        }
        long minimumValue = minimum.getAsInt();
        long maximumValue = maximum.getAsInt();
        int clampedValue = (int) Math.clamp(parsed, minimumValue, maximumValue);
        String normalizedValue = Long.toString(clampedValue);
        // The listener fires only when the clamped text differs from the last committed text, but
        // the field text is normalised in either case.
        if (!normalizedValue.equals(committedValue)) {
            pendingValue = normalizedValue;
            committedValue = normalizedValue;
            changeListener.accept(clampedValue);
        }
        setValue(normalizedValue);
    }

    @Override
    public void setFocused(boolean focused) {
        if (!focused && isFocused()) {
            commitValue();
        }
        super.setFocused(focused);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // GLFW key codes for Enter, keypad Enter and Escape; the key is reported as handled after
        // committing.
        if (keyCode == 257 || keyCode == 335 || keyCode == 256) {
            commitValue();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
