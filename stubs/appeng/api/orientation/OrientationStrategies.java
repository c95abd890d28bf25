// Stand-in for AE2's appeng.api.orientation.OrientationStrategies: only the members this mod calls, plus none() for the block base.
package appeng.api.orientation;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class OrientationStrategies {
    private static final DirectionProperty FACING = DirectionProperty.create("facing");
    /** Which of the four directions square to the front is the top, in the order of TOPS. */
    private static final IntegerProperty SPIN = IntegerProperty.create("spin", 0, 3);
    private static final List<Direction> TOPS = List.of(Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH,
            Direction.WEST, Direction.DOWN);

    /** Front and top in any of the 24 combinations. The front faces the placing player; the top is up, or for a
     * front facing up or down, the way the player faces. */
    private static final IOrientationStrategy FULL = new IOrientationStrategy() {
        @Override
        public BlockOrientation getOrientation(BlockState state) {
            var front = state.getValue(FACING);
            return new BlockOrientation(front, tops(front).get(state.getValue(SPIN)));
        }

        @Override
        public BlockState setOrientation(BlockState state, BlockOrientation orientation) {
            return state.setValue(FACING, orientation.front())
                    .setValue(SPIN, tops(orientation.front()).indexOf(orientation.top()));
        }

        @Override
        public Collection<Property<?>> getProperties() {
            return List.of(FACING, SPIN);
        }

        @Override
        public BlockState getStateForPlacement(BlockState state, BlockPlaceContext context) {
            var front = context.getNearestLookingDirection().getOpposite();
            var vertical = front == Direction.UP || front == Direction.DOWN;
            return setOrientation(state, new BlockOrientation(front, vertical ? context.getHorizontalDirection() : Direction.UP));
        }
    };

    /** No properties: every state has the default orientation. */
    private static final IOrientationStrategy NONE = new IOrientationStrategy() {
        @Override
        public BlockOrientation getOrientation(BlockState state) {
            return BlockOrientation.DEFAULT;
        }

        @Override
        public BlockState setOrientation(BlockState state, BlockOrientation orientation) {
            return state;
        }

        @Override
        public Collection<Property<?>> getProperties() {
            return List.of();
        }

        @Override
        public BlockState getStateForPlacement(BlockState state, BlockPlaceContext context) {
            return state;
        }
    };

    private OrientationStrategies() {
    }

    private static List<Direction> tops(Direction front) {
        return TOPS.stream().filter(top -> top != front && top != front.getOpposite()).toList();
    }

    public static IOrientationStrategy full() {
        return FULL;
    }

    public static IOrientationStrategy none() {
        return NONE;
    }
}
