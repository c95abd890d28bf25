// Stand-in for AE2's appeng.me.service.P2PService: only the members this mod calls.
package appeng.me.service;

public class P2PService {
}
