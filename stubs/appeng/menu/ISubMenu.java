// Stand-in for AE2's appeng.menu.ISubMenu: only the members this mod calls.
package appeng.menu;

public class ISubMenu {
}
