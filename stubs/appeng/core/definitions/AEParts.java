// Stand-in for AE2's appeng.core.definitions.AEParts: only the FE P2P tunnel, which energy items attune to.
package appeng.core.definitions;

import appeng.core.AppEng;

import net.minecraft.world.item.Item;

public final class AEParts {
    /**
     * This is a plain item here, not AE2's part item that places the tunnel.
     */
    public static final ItemDefinition<Item> FE_P2P_TUNNEL = new ItemDefinition<>(AppEng.makeId("fe_p2p_tunnel"),
            new Item(new Item.Properties()));

    private AEParts() {
    }
}
