// Stand-in for AE2's appeng.api.networking.security.IActionSource: only the members this mod calls.
package appeng.api.networking.security;

public class IActionSource {
}
