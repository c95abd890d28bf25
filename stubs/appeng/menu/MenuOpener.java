// Stand-in for AE2's appeng.menu.MenuOpener: only the members this mod calls.
package appeng.menu;

public class MenuOpener {
}
