// Stand-in for AE2's appeng.block.crafting.PatternProviderBlock: the block of the pattern provider.
package appeng.block.crafting;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class PatternProviderBlock extends AEBaseEntityBlock<PatternProviderBlockEntity> {
    public PatternProviderBlock() {
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public PatternProviderBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AEBlockEntities.PATTERN_PROVIDER.create(pos, state);
    }
}
