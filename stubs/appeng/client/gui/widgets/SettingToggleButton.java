// Stand-in for AE2's appeng.client.gui.widgets.SettingToggleButton: shows a setting's value; a click moves to the next value.
package appeng.client.gui.widgets;

import appeng.api.config.Setting;
import appeng.client.gui.Icon;

public class SettingToggleButton<T extends Enum<T>> extends IconButton {
    private final Setting<T> setting;
    private T currentValue;

    public SettingToggleButton(Setting<T> setting, T value, OnPress onPress) {
        super(onPress);
        this.setting = setting;
        this.currentValue = value;
    }

    public Setting<T> getSetting() {
        return setting;
    }

    public void set(T value) {
        this.currentValue = value;
    }

    public T getNextValue() {
        var values = setting.enumClass().getEnumConstants();
        // Every constant of the enum is cycled in turn; AE2 cycles only the values the setting
        // allows.
        return values[(currentValue.ordinal() + 1) % values.length];
    }

    @Override
    protected Icon getIcon() {
        return null;
    }
}
