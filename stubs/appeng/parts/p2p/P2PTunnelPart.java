// Stand-in for AE2's appeng.parts.p2p.P2PTunnelPart: only the members this mod calls.
package appeng.parts.p2p;

public class P2PTunnelPart {
}
