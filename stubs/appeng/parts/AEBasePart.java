// Stand-in for AE2's appeng.parts.AEBasePart: only the members this mod calls.
package appeng.parts;

public class AEBasePart {
}
