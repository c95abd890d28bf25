// Stand-in for AE2's appeng.client.gui.AEBaseScreen: only the members this mod calls. Nothing is drawn.
package appeng.client.gui;

import java.util.HashMap;
import java.util.Map;

import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class AEBaseScreen<T extends AEBaseMenu> {
    protected final T menu;
    protected final ScreenStyle style;
    private final Map<String, Component> textContents = new HashMap<>();

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        this.menu = menu;
        this.style = style;
    }

    /** Replaces the text of the style's named text element. */
    protected void setTextContent(String id, Component content) {
        textContents.put(id, content);
    }
}
