// Stand-in for AE2's appeng.client.render.cablebus.P2PTunnelFrequencyModelData: only the members this mod calls.
package appeng.client.render.cablebus;

import net.neoforged.neoforge.client.model.data.ModelProperty;

public final class P2PTunnelFrequencyModelData {
    public static final ModelProperty<Long> FREQUENCY = new ModelProperty<>();

    private P2PTunnelFrequencyModelData() {
    }
}
