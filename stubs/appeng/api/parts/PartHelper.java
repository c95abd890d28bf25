// Stand-in for AE2's appeng.api.parts.PartHelper: only the members this mod calls.
package appeng.api.parts;

public class PartHelper {
}
