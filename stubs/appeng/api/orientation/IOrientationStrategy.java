// Stand-in for AE2's appeng.api.orientation.IOrientationStrategy: only the members this mod calls.
package appeng.api.orientation;

import net.minecraft.world.level.block.state.BlockState;

public interface IOrientationStrategy {
    BlockOrientation getOrientation(BlockState state);
}
