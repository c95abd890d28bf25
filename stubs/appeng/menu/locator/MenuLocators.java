// Stand-in for AE2's appeng.menu.locator.MenuLocators: only the members this mod calls.
package appeng.menu.locator;

public class MenuLocators {
}
