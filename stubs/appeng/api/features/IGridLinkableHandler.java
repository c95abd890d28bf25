// Stand-in for AE2's appeng.api.features.IGridLinkableHandler: how an item is linked to a grid node position.
package appeng.api.features;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/** The stand-in links to a position in the holder's level (no dimension). */
public interface IGridLinkableHandler {
    void link(ItemStack itemStack, BlockPos pos);
}
