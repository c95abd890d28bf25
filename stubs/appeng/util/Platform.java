// Stand-in for AE2's appeng.util.Platform: only the members this mod calls.
package appeng.util;

public class Platform {
}
