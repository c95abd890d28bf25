// Stand-in for AE2's appeng.menu.guisync.GuiSync: only the members this mod calls.
package appeng.menu.guisync;

public class GuiSync {
}
