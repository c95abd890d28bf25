// Stand-in for AE2's appeng.api.features.GridLinkables: only the members this mod calls.
package appeng.api.features;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class GridLinkables {
    private static final Map<Item, IGridLinkableHandler> HANDLERS = new HashMap<>();

    private GridLinkables() {
    }

    /**
     * A repeat registration replaces the item's handler here; AE2 rejects it instead.
     */
    public static synchronized void register(ItemLike item, IGridLinkableHandler handler) {
        HANDLERS.put(item.asItem(), handler);
    }

    public static synchronized @Nullable IGridLinkableHandler get(ItemLike item) {
        return HANDLERS.get(item.asItem());
    }
}
