// Stand-in for AE2's appeng.parts.networking.CablePart: only the members this mod calls.
package appeng.parts.networking;

public class CablePart {
}
