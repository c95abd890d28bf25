// Stand-in for AE2's appeng.api.AECapabilities: only the members this mod calls.
package appeng.api;

public class AECapabilities {
}
