// Stand-in for AE2's appeng.block.crafting.PatternProviderBlock: the block of the pattern provider.
package appeng.block.crafting;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.crafting.PatternProviderBlockEntity;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PatternProviderBlock extends AEBaseEntityBlock<PatternProviderBlockEntity> {
    public PatternProviderBlock() {
        // Plain properties here, while AE2 builds this block from metalProps.
        super(BlockBehaviour.Properties.of());
    }
}
