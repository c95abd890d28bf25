// Stand-in for AE2's appeng.menu.implementations.UpgradeableMenu: only the members this mod calls.
package appeng.menu.implementations;

public class UpgradeableMenu {
}
