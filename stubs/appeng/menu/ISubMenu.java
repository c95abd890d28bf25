// Stand-in for AE2's appeng.menu.ISubMenu: only the members this mod calls (none: it is passed as a type).
package appeng.menu;

public interface ISubMenu {
}
