// Stand-in for AE2's appeng.api.features.P2PTunnelAttunement: the lookup the mod's mixin targets.
package appeng.api.features;

import appeng.core.definitions.AEParts;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

/** Items with an energy capability attune a P2P tunnel to the FE tunnel, as AE2 registers; no other item attunes one. */
public final class P2PTunnelAttunement {
    private P2PTunnelAttunement() {
    }

    /** The tunnel part item for this trigger, or EMPTY when the item attunes nothing. */
    public static synchronized ItemStack getTunnelPartByTriggerItem(ItemStack trigger) {
        return !trigger.isEmpty() && Capabilities.EnergyStorage.ITEM.getCapability(trigger, null) != null
                ? new ItemStack(AEParts.FE_P2P_TUNNEL.asItem())
                : ItemStack.EMPTY;
    }
}
