// Stand-in for AE2's appeng.helpers.IPriorityHost: only the members this mod calls.
package appeng.helpers;

public class IPriorityHost {
}
