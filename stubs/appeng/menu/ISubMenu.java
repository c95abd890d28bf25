// Stand-in for AE2's appeng.menu.ISubMenu: a menu opened from another host's menu, which its back action reopens.
package appeng.menu;

public interface ISubMenu {
    ISubMenuHost getHost();
}
