// Stand-in for AE2's appeng.items.parts.PartItem: only the members this mod calls.
package appeng.items.parts;

public class PartItem {
}
