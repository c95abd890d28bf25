// Stand-in for AE2's appeng.blockentity.crafting.PatternProviderBlockEntity: a networked block with a pattern
// provider logic that pushes to every side; its return inventory is offered as GENERIC_INTERNAL_INV.
package appeng.blockentity.crafting;

import java.util.EnumSet;
import java.util.Set;

import appeng.api.inventories.InternalInventory;
import appeng.blockentity.grid.AENetworkedInvBlockEntity;
import appeng.core.definitions.AEBlockEntities;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PatternProviderBlockEntity extends AENetworkedInvBlockEntity implements PatternProviderLogicHost {
    private final PatternProviderLogic logic = new PatternProviderLogic(getMainNode(), this, 9);

    public PatternProviderBlockEntity(BlockPos pos, BlockState blockState) {
        super(AEBlockEntities.PATTERN_PROVIDER, pos, blockState);
    }

    @Override
    public PatternProviderLogic getLogic() {
        return logic;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public Set<Direction> getTargets() {
        // Every side is always a target here, while AE2 narrows this to the one push direction
        // when the block has one set.
        return EnumSet.allOf(Direction.class);
    }

    @Override
    public InternalInventory getInternalInventory() {
        return logic.getPatternInv();
    }
}
