// Stand-in for AE2's appeng.helpers.IPatternTerminalMenuHost: only the members this mod calls.
package appeng.helpers;

public class IPatternTerminalMenuHost {
}
