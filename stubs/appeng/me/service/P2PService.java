// Stand-in for AE2's appeng.me.service.P2PService: frequencies of the grid's P2P tunnels.
package appeng.me.service;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridService;
import appeng.api.networking.IGridServiceProvider;
import appeng.parts.p2p.P2PTunnelPart;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public final class P2PService implements IGridService, IGridServiceProvider {
    private final IGrid grid;
    private final Random random = new Random();

    public P2PService(IGrid grid) {
        this.grid = grid;
    }

    public static P2PService get(IGrid grid) {
        return grid.getService(P2PService.class);
    }

    /** A random non-zero frequency that no tunnel of this grid uses. */
    public short newFrequency() {
        short frequency;
        do {
            frequency = (short) random.nextInt(1 << 16);
        } while (frequency == 0 || !tunnels(frequency).isEmpty());
        return frequency;
    }

    /** Sets the tunnel's frequency and tells the tunnels of the old and new frequency. */
    public void updateFreq(P2PTunnelPart<?> tunnel, short frequency) {
        short old = tunnel.getFrequency();
        tunnel.setFrequency(frequency);
        var affected = new LinkedHashSet<>(tunnels(old));
        affected.addAll(tunnels(frequency));
        affected.add(tunnel);
        affected.forEach(P2PTunnelPart::onTunnelNetworkChange);
    }

    private List<P2PTunnelPart<?>> tunnels(short frequency) {
        var result = new ArrayList<P2PTunnelPart<?>>();
        for (var node : grid.getNodes()) {
            if (node.getOwner() instanceof P2PTunnelPart<?> tunnel && tunnel.getFrequency() == frequency) {
                result.add(tunnel);
            }
        }
        return result;
    }
}
