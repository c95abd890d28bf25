// Stand-in for AE2's appeng.api.orientation.IOrientationStrategy: only the members this mod calls, plus those the block base uses.
package appeng.api.orientation;

import java.util.Collection;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Keeps a block's orientation in block-state properties; AEBaseBlock adds them to its state definition. */
public interface IOrientationStrategy {
    BlockOrientation getOrientation(BlockState state);

    BlockState setOrientation(BlockState state, BlockOrientation orientation);

    Collection<Property<?>> getProperties();

    /** The orientation a player's placement gives. */
    BlockState getStateForPlacement(BlockState state, BlockPlaceContext context);
}
