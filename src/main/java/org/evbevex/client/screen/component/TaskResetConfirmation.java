/*
 * A yes/no sub-screen shown over a parent screen with a warning text; only open can create it.
 */
package org.evbevex.client.screen.component;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.AESubScreen;
import appeng.menu.AEBaseMenu;

import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.ScreenHeader;

public final class TaskResetConfirmation<T extends AEBaseMenu> extends AESubScreen<T, AEBaseScreen<T>> {
    private TaskResetConfirmation(AEBaseScreen<T> parent, Component warning, Runnable action) {
        super(parent, "/screens/ae2_batchcraft/task_reset_confirmation.json");
        ScreenHeader.addTo(this.widgets);
        setTextContent("warning", warning);
        // Confirm first returns to the parent and only then runs the action, so the action runs
        // with the parent screen current again.
        this.widgets.addButton("confirm", CommonComponents.GUI_YES, () -> {
            this.returnToParent();
            action.run();
        });
        this.widgets.addButton("cancel", CommonComponents.GUI_NO, this::returnToParent);
    }

    public static <T extends AEBaseMenu> void open(AEBaseScreen<T> parent, Component warning, Runnable action) {
        parent.switchToScreen(new TaskResetConfirmation<>(parent, warning, action));
    }

    @Override
    public void onClose() {
        this.returnToParent();
    }

    protected boolean shouldAddToolbar() {
        return false;
    }
}
