// Stand-in for AE2's appeng.util.InteractionUtil: only the members this mod calls.
package appeng.util;

public class InteractionUtil {
}
