// Stand-in for AE2's appeng.menu.me.items.PatternEncodingTermMenu: only the members this mod calls.
package appeng.menu.me.items;

public class PatternEncodingTermMenu {
}
