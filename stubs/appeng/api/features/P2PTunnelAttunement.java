// Stand-in for AE2's appeng.api.features.P2PTunnelAttunement: the lookup the mod's mixin targets.
package appeng.api.features;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import appeng.core.definitions.AEParts;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.ItemCapability;

/**
 * Maps items that attune a P2P tunnel to the tunnel part they turn it into: by the item itself, else by a
 * capability the stack has (AE2 registers items with an energy capability for the FE tunnel).
 */
public final class P2PTunnelAttunement {
    private static final Map<Item, Item> TUNNEL_BY_TRIGGER = new HashMap<>();
    private static final Map<ItemCapability<?, Void>, Item> TUNNEL_BY_API = new LinkedHashMap<>();

    static {
        registerAttunementApi(AEParts.FE_P2P_TUNNEL, Capabilities.EnergyStorage.ITEM);
    }

    private P2PTunnelAttunement() {
    }

    public static synchronized void registerAttunementItem(ItemLike trigger, ItemLike tunnelPart) {
        TUNNEL_BY_TRIGGER.put(trigger.asItem(), tunnelPart.asItem());
    }

    public static synchronized void registerAttunementApi(ItemLike tunnelPart, ItemCapability<?, Void> api) {
        TUNNEL_BY_API.put(api, tunnelPart.asItem());
    }

    /** The tunnel part item for this trigger, or EMPTY when the item attunes nothing. */
    public static synchronized ItemStack getTunnelPartByTriggerItem(ItemStack trigger) {
        var tunnel = trigger.isEmpty() ? null : TUNNEL_BY_TRIGGER.get(trigger.getItem());
        for (var api : TUNNEL_BY_API.entrySet()) {
            if (tunnel == null && !trigger.isEmpty() && api.getKey().getCapability(trigger, null) != null) {
                tunnel = api.getValue();
            }
        }
        return tunnel == null ? ItemStack.EMPTY : new ItemStack(tunnel);
    }
}
