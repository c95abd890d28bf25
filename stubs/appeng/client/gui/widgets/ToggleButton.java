// Stand-in for AE2's appeng.client.gui.widgets.ToggleButton: shows one of two icons; a click asks the listener for the other state.
package appeng.client.gui.widgets;

import java.util.List;

import appeng.client.gui.Icon;

import net.minecraft.network.chat.Component;

public class ToggleButton extends IconButton {
    private final Icon iconOn;
    private final Icon iconOff;
    private boolean state;

    public ToggleButton(Icon on, Icon off, Listener listener) {
        super(button -> listener.onChange(!((ToggleButton) button).state));
        this.iconOn = on;
        this.iconOff = off;
    }

    /**
     * Tooltip lines are dropped in this stub; AE2 shows the tooltip for the current state.
     */
    public void setTooltipOn(List<Component> lines) {
    }

    public void setTooltipOff(List<Component> lines) {
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    protected Icon getIcon() {
        return state ? iconOn : iconOff;
    }

    public interface Listener {
        void onChange(boolean state);
    }
}
