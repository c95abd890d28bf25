// Stand-in for AE2's appeng.core.AppEng: only the members this mod calls.
package appeng.core;

public class AppEng {
}
