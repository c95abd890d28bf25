// Stand-in for AE2's appeng.block.AEBaseBlock: only the members this mod calls and overrides.
package appeng.block;

import appeng.api.orientation.BlockOrientation;
import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class AEBaseBlock extends Block {
    protected AEBaseBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(getOrientationStrategy().setOrientation(defaultBlockState(), BlockOrientation.DEFAULT));
    }

    public static BlockBehaviour.Properties metalProps() {
        // Only strength 2.2 and the tool rule are set here, while AE2's metal props also give
        // blast resistance, a metal sound and a map colour.
        return BlockBehaviour.Properties.of().strength(2.2f).requiresCorrectToolForDrops();
    }

    /** Called while the block is constructed, so an override returns a constant. */
    public IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.none();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        getOrientationStrategy().getProperties().forEach(builder::add);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return getOrientationStrategy().getStateForPlacement(defaultBlockState(), context);
    }
}
