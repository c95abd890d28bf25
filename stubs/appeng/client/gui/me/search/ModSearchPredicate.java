// Stand-in for AE2's appeng.client.gui.me.search.ModSearchPredicate: the "@mod" search term, as the mod's mixin targets it.
package appeng.client.gui.me.search;

import java.util.Locale;
import java.util.function.Predicate;

import appeng.menu.me.common.GridInventoryEntry;

/** Matches entries whose key comes from a mod id containing the term. */
public final class ModSearchPredicate implements Predicate<GridInventoryEntry> {
    private final String term;

    public ModSearchPredicate(String term) {
        this.term = term.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean test(GridInventoryEntry entry) {
        var what = entry.getWhat();
        return what != null && what.getModId().toLowerCase(Locale.ROOT).contains(term);
    }
}
