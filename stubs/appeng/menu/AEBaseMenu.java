// Stand-in for AE2's appeng.menu.AEBaseMenu: only the members this mod calls.
package appeng.menu;

public class AEBaseMenu {
}
