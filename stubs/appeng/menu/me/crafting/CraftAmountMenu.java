// Stand-in for AE2's appeng.menu.me.crafting.CraftAmountMenu: only the members this mod calls.
package appeng.menu.me.crafting;

public class CraftAmountMenu {
}
