// Stand-in for AE2's appeng.client.gui.me.search.ModSearchPredicate: only the members this mod calls.
package appeng.client.gui.me.search;

public class ModSearchPredicate {
}
