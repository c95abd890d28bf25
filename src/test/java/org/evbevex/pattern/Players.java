/*
 * Drives a ServerPlayer the way real clicks would. holding() creates a player with a stack in the
 * main hand. useInAir and useOn pass whatever that hand holds at call time through the player's
 * game mode, and hit() aims a click at one face of a block. join() builds a client-side Player on
 * a new client level of the same dimension and copies every inventory slot. It then connects that
 * client to the server player, so menus the server opens reach it.
 */
package org.evbevex.pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** A player's clicks for the pattern and converter tests: item use, and a client to click menus. */
public final class Players {
    private Players() {
    }

    public static ServerPlayer holding(ServerLevel level, ItemStack stack) {
        var player = new ServerPlayer(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    public static InteractionResult useInAir(ServerPlayer player) {
        // The held stack is read at call time, so a stack replaced by an earlier use is the one
        // used.
        return player.gameMode.useItem(player, player.serverLevel(), player.getItemInHand(InteractionHand.MAIN_HAND),
                InteractionHand.MAIN_HAND);
    }

    public static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        return player.gameMode.useItemOn(player, player.serverLevel(), player.getItemInHand(InteractionHand.MAIN_HAND),
                InteractionHand.MAIN_HAND, hit(pos, face));
    }

    /** A hit just inside the clicked face, where a part on that side sits. */
    public static BlockHitResult hit(BlockPos pos, Direction face) {
        // 0.49 along the face normal puts the point just inside that face; for UP at (0,64,0) the
        // hit lands at (0.5, 64.99, 0.5).
        return new BlockHitResult(new Vec3(pos.getX() + 0.5 + 0.49 * face.getStepX(), pos.getY() + 0.5 + 0.49 * face.getStepY(),
                pos.getZ() + 0.5 + 0.49 * face.getStepZ()), face, pos, false);
    }

    /** A client joined to the server player, its inventory synced: menus the server opens for that player open on the client too. */
    public static Player join(ServerPlayer server) {
        var client = new Player(new Level(server.level().dimension(), true) {
        });
        // Each stack is copied, so later changes on one side do not alter the other side's stacks.
        for (int slot = 0; slot < server.getInventory().getContainerSize(); slot++) {
            client.getInventory().setItem(slot, server.getInventory().getItem(slot).copy());
        }
        // Connected only after the copy, so the client's inventory already matches when menu
        // packets start arriving.
        PacketDistributor.connect(server, client);
        return client;
    }
}
