// Stand-in for AE2's appeng.api.networking.security.IActionHost: only the members this mod calls.
package appeng.api.networking.security;

public class IActionHost {
}
