// Stand-in for AE2's appeng.client.gui.AESubScreen: a screen over its parent's menu, with its own style file.
package appeng.client.gui;

import appeng.client.gui.style.StyleManager;
import appeng.menu.AEBaseMenu;

public abstract class AESubScreen<M extends AEBaseMenu, P extends AEBaseScreen<M>> extends AEBaseScreen<M> {
    private final P parent;

    public AESubScreen(P parent, String stylePath) {
        super(parent.getMenu(), parent.playerInventory, parent.getTitle(), StyleManager.loadStyleDoc(stylePath));
        this.parent = parent;
    }

    protected void returnToParent() {
        switchToScreen(parent);
    }
}
