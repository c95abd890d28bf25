// Stand-in for AE2's appeng.client.gui.widgets.AETextField: an edit box whose text passes a filter and a length limit.
package appeng.client.gui.widgets;

import java.util.function.Predicate;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class AETextField extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;

    public AETextField(ScreenStyle style, Font font, int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    public String getValue() {
        return value;
    }

    /** Text the filter rejects leaves the value unchanged; longer text is cut to the limit. */
    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    /**
     * The border and uneditable colour are ignored here; AE2's field builds on Minecraft's
     * EditBox, which keeps and draws both.
     */
    public void setBordered(boolean bordered) {
    }

    public void setTextColorUneditable(int color) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Typing appends at the end of the text, while the field is focused and active. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused() || !active || value.length() >= maxLength) {
            return false;
        }
        // Text is always added at the end in this stub; AE2's field inserts at its cursor.
        setValue(value + codePoint);
        return true;
    }

    /** Backspace removes the last character. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 259 && isFocused() && active && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
}
