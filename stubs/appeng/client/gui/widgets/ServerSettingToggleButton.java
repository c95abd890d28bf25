// Stand-in for AE2's appeng.client.gui.widgets.ServerSettingToggleButton: a click sets the next value on the menu's host, as AE2's config packet does on the server.
package appeng.client.gui.widgets;

import appeng.api.config.Setting;
import appeng.api.util.IConfigurableObject;
import appeng.menu.AEBaseMenu;

import net.minecraft.client.Minecraft;

public class ServerSettingToggleButton<T extends Enum<T>> extends SettingToggleButton<T> {
    @SuppressWarnings("unchecked")
    public ServerSettingToggleButton(Setting<T> setting, T value) {
        super(setting, value, button -> {
            var self = (ServerSettingToggleButton<T>) button;
            var next = self.getNextValue();
            var player = Minecraft.getInstance().player;
            if (player != null && player.containerMenu instanceof AEBaseMenu menu
                    && menu.getTarget() instanceof IConfigurableObject host) {
                host.getConfigManager().putSetting(setting, next);
            }
            self.set(next);
        });
    }
}
