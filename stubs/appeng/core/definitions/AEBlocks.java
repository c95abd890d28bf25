// Stand-in for AE2's appeng.core.definitions.AEBlocks: only the blocks this mod names.
package appeng.core.definitions;

import appeng.block.crafting.PatternProviderBlock;
import appeng.block.networking.CableBusBlock;
import appeng.core.AppEng;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class AEBlocks {
    public static final BlockDefinition<CableBusBlock> CABLE_BUS = new BlockDefinition<>(AppEng.makeId("cable_bus"),
            new CableBusBlock());
    /**
     * DRIVE is a bare Block here; AE2 uses its own drive block, which has a block entity.
     */
    public static final BlockDefinition<Block> DRIVE = new BlockDefinition<>(AppEng.makeId("drive"),
            new Block(BlockBehaviour.Properties.of()));
    public static final BlockDefinition<PatternProviderBlock> PATTERN_PROVIDER = new BlockDefinition<>(
            AppEng.makeId("pattern_provider"), new PatternProviderBlock());

    private AEBlocks() {
    }
}
