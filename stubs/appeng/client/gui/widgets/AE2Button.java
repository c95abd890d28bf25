// Stand-in for AE2's appeng.client.gui.widgets.AE2Button: a plain text button.
package appeng.client.gui.widgets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class AE2Button extends Button {
    public AE2Button(Component message, OnPress onPress) {
        super(0, 0, 52, 20, message, onPress);
    }
}
