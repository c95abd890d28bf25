// Stand-in for AE2's appeng.parts.PartModel: only the members this mod calls.
package appeng.parts;

public class PartModel {
}
