// Stand-in for AE2's appeng.api.features.P2PTunnelAttunement: the lookup the mod's mixin targets.
package appeng.api.features;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Maps items that attune a P2P tunnel to the tunnel part they turn it into. */
public final class P2PTunnelAttunement {
    private static final Map<Item, Item> TUNNEL_BY_TRIGGER = new HashMap<>();

    private P2PTunnelAttunement() {
    }

    public static synchronized void registerAttunementItem(ItemLike trigger, ItemLike tunnelPart) {
        TUNNEL_BY_TRIGGER.put(trigger.asItem(), tunnelPart.asItem());
    }

    /** The tunnel part item for this trigger, or EMPTY when the item attunes nothing. */
    public static synchronized ItemStack getTunnelPartByTriggerItem(ItemStack trigger) {
        var tunnel = trigger.isEmpty() ? null : TUNNEL_BY_TRIGGER.get(trigger.getItem());
        return tunnel == null ? ItemStack.EMPTY : new ItemStack(tunnel);
    }
}
