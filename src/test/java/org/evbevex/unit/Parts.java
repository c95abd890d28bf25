package org.evbevex.unit;

import appeng.api.parts.IPart;
import appeng.api.parts.PartHelper;
import appeng.parts.AEBasePart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Places parts and clicks them the way a player does. */
public final class Parts {
    private Parts() {
    }

    /** Places the part item at pos on the given side (null: the centre cable slot). */
    @SuppressWarnings("unchecked")
    public static <T extends IPart> T place(Player player, BlockPos pos, @Nullable Direction side, Item item) {
        var level = player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        BlockPos clicked;
        Direction face;
        if (side == null) {
            clicked = pos.relative(Direction.DOWN);
            face = Direction.UP;
        } else if (PartHelper.getPartHost(level, pos) != null) {
            clicked = pos;
            face = side;
        } else {
            clicked = pos.relative(side);
            face = side.getOpposite();
        }
        item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(clicked.getX() + 0.5, clicked.getY() + 0.5, clicked.getZ() + 0.5), face, clicked, false)));
        return (T) PartHelper.getPartHost(level, pos).getPart(side);
    }

    /** Right-clicks the part through its cable bus block with the stack in the main hand; shift for the alternate use. */
    public static boolean use(ServerPlayer player, IPart part, ItemStack held, boolean shift) {
        var side = ((AEBasePart) part).getSide();
        var pos = ((AEBasePart) part).getBlockEntity().getBlockPos();
        var step = side == null ? new Vec3(0, 0, 0) : new Vec3(side.getStepX(), side.getStepY(), side.getStepZ());
        var hit = new BlockHitResult(new Vec3(pos.getX() + 0.5 + step.x * 0.45, pos.getY() + 0.5 + step.y * 0.45,
                pos.getZ() + 0.5 + step.z * 0.45), side == null ? Direction.UP : side, pos, false);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(shift);
        var used = player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND, hit).consumesAction();
        player.setShiftKeyDown(false);
        return used;
    }
}
