// Stand-in for AE2's appeng.client.gui.widgets.ActionButton: an icon button for an AE2 action.
package appeng.client.gui.widgets;

import appeng.api.config.ActionItems;
import appeng.client.gui.Icon;

public class ActionButton extends IconButton {
    private final Icon icon;

    public ActionButton(ActionItems action, OnPress onPress) {
        super(onPress);
        // Only ENCODE gets its own icon here; AE2 gives each action its own icon.
        this.icon = action == ActionItems.ENCODE ? Icon.ENCODE : Icon.CLEAR;
    }

    @Override
    protected Icon getIcon() {
        return icon;
    }
}
