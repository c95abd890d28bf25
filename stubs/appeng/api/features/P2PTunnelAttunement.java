// Stand-in for AE2's appeng.api.features.P2PTunnelAttunement: only the members this mod calls.
package appeng.api.features;

public class P2PTunnelAttunement {
}
