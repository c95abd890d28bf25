// Stand-in for AE2's appeng.util.inv.filter.AEItemFilters: only the members this mod calls.
package appeng.util.inv.filter;

public class AEItemFilters {
}
