// Stand-in for AE2's appeng.block.AEBaseBlock: only the members this mod calls and overrides.
package appeng.block;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AEBaseBlock extends Block {
    protected AEBaseBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    public static BlockBehaviour.Properties metalProps() {
        return BlockBehaviour.Properties.of().strength(2.2f).requiresCorrectToolForDrops();
    }

    public IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.full();
    }
}
