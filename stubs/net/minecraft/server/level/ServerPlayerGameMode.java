// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a player's right clicks, posting
// NeoForge's click events and calling the item and block hooks in the real game's order.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent.UsePhase;

public class ServerPlayerGameMode {
    /** A click in the air: the item's use; a returned stack other than the used one goes into the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Unlike Minecraft's, this does no spectator or cooldown check and posts no RightClickItem
        // event before the item's use.
        var result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /**
     * A click on a block: the click event, then the item before the block, the block (skipped when sneaking
     * with something in hand), and the item on the block; each phase first posts its UseItemOnBlockEvent.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        var click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos()));
        if (click.isCanceled()) return click.getCancellationResult();
        // There is no spectator handling here; in Minecraft a spectator's block click can only
        // open that block's menu.
        var context = new UseOnContext(player, hand, hit);
        var before = NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(context, UsePhase.ITEM_BEFORE_BLOCK));
        if (before.isCanceled()) return before.getCancellationResult().result();
        if (!stack.isEmpty()) {
            var first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean bypassBlock = player.isShiftKeyDown()
                && !(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty() && player.getItemInHand(InteractionHand.OFF_HAND).isEmpty())
                && !(sneakBypass(player, level, hit, InteractionHand.MAIN_HAND) && sneakBypass(player, level, hit, InteractionHand.OFF_HAND));
        if (!bypassBlock) {
            var blockPhase = NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(context, UsePhase.BLOCK));
            if (blockPhase.isCanceled()) return blockPhase.getCancellationResult().result();
            var state = level.getBlockState(hit.getBlockPos());
            var blockResult = state.useItemOn(stack, level, player, hand, hit);
            if (blockResult.consumesAction()) return blockResult.result();
            if (blockResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                var plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        var after = NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(context, UsePhase.ITEM_AFTER_BLOCK));
        if (after.isCanceled()) return after.getCancellationResult().result();
        // In creative Minecraft restores the stack's count after useOn; here the item must avoid
        // using it up itself, as BlockItem does.
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(context);
    }

    private static boolean sneakBypass(ServerPlayer player, Level level, BlockHitResult hit, InteractionHand hand) {
        var held = player.getItemInHand(hand);
        return held.isEmpty() || held.getItem().doesSneakBypassUse(held, level, hit.getBlockPos(), player);
    }
}
