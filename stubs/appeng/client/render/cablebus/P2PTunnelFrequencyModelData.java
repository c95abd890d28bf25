// Stand-in for AE2's appeng.client.render.cablebus.P2PTunnelFrequencyModelData: only the members this mod calls.
package appeng.client.render.cablebus;

public class P2PTunnelFrequencyModelData {
}
