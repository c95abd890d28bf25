/*
 * Drives part placement and part clicks through the same item and game-mode calls a player's click
 * reaches, so parts end up on a real cable bus in the level. `place` puts the given stack in the
 * main hand and leaves it there. `use` also replaces the main hand, so callers that care about the
 * held item must restore it. Returned parts and menus are unchecked casts, so a wrong expected
 * type fails at the caller.
 */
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
import org.evbevex.pattern.Players;
import org.jetbrains.annotations.Nullable;

/** Places parts and clicks them the way a player does. */
public final class Parts {
    private Parts() {
    }

    /** Places the part item at pos on the given side (null: the centre cable slot). */
    public static <T extends IPart> T place(Player player, BlockPos pos, @Nullable Direction side, Item item) {
        return place(player, pos, side, new ItemStack(item));
    }

    /** The same with that stack of the part item, such as a named one. */
    @SuppressWarnings("unchecked")
    public static <T extends IPart> T place(Player player, BlockPos pos, @Nullable Direction side, ItemStack stack) {
        var level = player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos clicked;
        Direction face;
        if (side == null) {
            // A centre cable is placed by clicking the top of the block below, as a player would.
            clicked = pos.relative(Direction.DOWN);
            face = Direction.UP;
        } else if (PartHelper.getPartHost(level, pos) != null) {
            clicked = pos;
            face = side;
        } else {
            // Otherwise the neighbour on that side is clicked on its face towards pos, so the part
            // lands at pos facing side.
            clicked = pos.relative(side);
            face = side.getOpposite();
        }
        stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(clicked.getCenter(), face, clicked, false)));
        // Reads the part back from the host at pos. `getPart(null)` gives the centre cable.
        return (T) PartHelper.getPartHost(level, pos).getPart(side);
    }

    /** Right-clicks the part through its cable bus block with the stack in the main hand; shift for the alternate use. */
    public static boolean use(ServerPlayer player, IPart part, ItemStack held, boolean shift) {
        var side = ((AEBasePart) part).getSide();
        var pos = ((AEBasePart) part).getBlockEntity().getBlockPos();
        // A centre part is hit on the top of its block. A side part uses `Players.hit` for that
        // side.
        var hit = side == null ? new BlockHitResult(pos.getCenter(), Direction.UP, pos, false) : Players.hit(pos, side);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Shift is held only for this click and is always released afterwards, so later calls are
        // unaffected.
        player.setShiftKeyDown(shift);
        // Returns whether the click consumed the action, which is how callers tell that a card was
        // accepted.
        var used = player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND, hit).consumesAction();
        player.setShiftKeyDown(false);
        return used;
    }

    /** An empty-hand click on the part, which opens its menu. */
    @SuppressWarnings("unchecked")
    public static <M> M menu(ServerPlayer player, IPart part) {
        // An empty hand makes the click open the part's menu. The cast fails at the caller if a
        // different menu opened.
        use(player, part, ItemStack.EMPTY, false);
        return (M) player.containerMenu;
    }
}
