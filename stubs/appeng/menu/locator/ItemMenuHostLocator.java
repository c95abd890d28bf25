// Stand-in for AE2's appeng.menu.locator.ItemMenuHostLocator: only the members this mod calls.
package appeng.menu.locator;

public class ItemMenuHostLocator {
}
