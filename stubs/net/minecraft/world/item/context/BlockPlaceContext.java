// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: a block placement and where the placer looks.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getHand(), context.getHitResult());
    }

    /** Up or down when the player looks more than 45 degrees up or down, else the way the player faces. */
    public Direction getNearestLookingDirection() {
        float pitch = getPlayer().getXRot();
        return pitch <= -45 ? Direction.UP : pitch >= 45 ? Direction.DOWN : getHorizontalDirection();
    }

    public Direction getHorizontalDirection() {
        return getPlayer().getDirection();
    }
}
