// Stand-in for AE2's appeng.api.features.GridLinkables: only the members this mod calls.
package appeng.api.features;

public class GridLinkables {
}
