// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: only the members this mod calls, plus placing.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    /** Places the block's state for this placement on the clicked face, or in the clicked position if that is empty. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        var level = context.getLevel();
        var pos = level.isEmptyBlock(context.getClickedPos())
                ? context.getClickedPos()
                : context.getClickedPos().relative(context.getClickedFace());
        // Minecraft places into any replaceable block and also checks survival and entity
        // collisions; here only emptiness and loading are checked.
        if (!level.isEmptyBlock(pos) || !level.isLoaded(pos)) {
            return InteractionResult.FAIL;
        }
        level.setBlock(pos, block.getStateForPlacement(new BlockPlaceContext(context)), 11);
        // The stack's saved entity data goes into the new block entity (the real game also checks its id).
        var data = context.getItemInHand().get(DataComponents.BLOCK_ENTITY_DATA);
        var blockEntity = level.getBlockEntity(pos);
        if (data != null && blockEntity != null) {
            blockEntity.loadWithComponents(data.copyTag(), level.registryAccess());
        }
        var player = context.getPlayer();
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
