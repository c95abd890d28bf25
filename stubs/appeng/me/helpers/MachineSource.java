// Stand-in for AE2's appeng.me.helpers.MachineSource: only the members this mod calls.
package appeng.me.helpers;

public class MachineSource {
}
