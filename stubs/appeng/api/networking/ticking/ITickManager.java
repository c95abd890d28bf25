// Stand-in for AE2's appeng.api.networking.ticking.ITickManager: only the members this mod calls.
package appeng.api.networking.ticking;

public class ITickManager {
}
