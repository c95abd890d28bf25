// Stand-in for AE2's appeng.api.networking.GridFlags: only the members this mod calls.
package appeng.api.networking;

public enum GridFlags { REQUIRE_CHANNEL }
