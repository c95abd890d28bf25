// Stand-in for AE2's appeng.client.gui.Icon: the icons this mod names, each a 16x16 cell of AE2's states texture.
package appeng.client.gui;

import appeng.client.gui.style.Blitter;

public enum Icon {
    ARROW_LEFT, ARROW_RIGHT, AUTO_EXPORT_ON, BACK, BLOCKING_MODE_NO, BLOCKING_MODE_YES, COG, PRIORITY,
    SCHEDULING_DEFAULT, SCHEDULING_RANDOM, SCHEDULING_ROUND_ROBIN, TOOLBAR_BUTTON_BACKGROUND,
    TOOLBAR_BUTTON_BACKGROUND_FOCUS, TOOLBAR_BUTTON_BACKGROUND_HOVER, WHITE_ARROW_DOWN, CLEAR, ENCODE;

    public Blitter getBlitter() {
        // Cells follow declaration order here, unlike AE2's fixed per-icon positions.
        return Blitter.texture("guis/states.png").src(ordinal() % 16 * 16, ordinal() / 16 * 16, 16, 16);
    }
}
