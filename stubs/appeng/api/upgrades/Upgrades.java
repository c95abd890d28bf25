// Stand-in for AE2's appeng.api.upgrades.Upgrades: records which card fits which item, and how many.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Upgrades {
    private static final Map<Item, Map<Item, Integer>> MAX_BY_CARD = new HashMap<>();

    private Upgrades() {
    }

    public static synchronized void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported) {
        MAX_BY_CARD.computeIfAbsent(upgradeCard.asItem(), card -> new HashMap<>())
                .put(upgradableObject.asItem(), maxSupported);
    }

    /** 0 when the card was never registered for that item. */
    public static synchronized int getMaxInstallable(ItemLike upgradeCard, ItemLike upgradableObject) {
        return MAX_BY_CARD.getOrDefault(upgradeCard.asItem(), Map.of()).getOrDefault(upgradableObject.asItem(), 0);
    }
}
