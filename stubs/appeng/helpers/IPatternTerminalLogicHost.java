// Stand-in for AE2's appeng.helpers.IPatternTerminalLogicHost: only the members this mod calls.
package appeng.helpers;

public class IPatternTerminalLogicHost {
}
