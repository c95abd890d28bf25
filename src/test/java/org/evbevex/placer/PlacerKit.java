package org.evbevex.placer;

import appeng.api.parts.IPart;
import appeng.api.parts.PartHelper;
import appeng.api.util.AEColor;
import appeng.core.definitions.AEItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.evbevex.TestWorld;
import org.evbevex.registry.ItemRegistry;

/** A level and a player holding a component placer, with the clicks the tests make. */
final class PlacerKit {
    final ServerLevel level = TestWorld.level();
    final ServerPlayer player = new ServerPlayer(level);

    PlacerKit() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.COMPONENT_PLACER.get()));
    }

    static Item cable() {
        return ItemRegistry.PP2MP_UNIT_MANAGERS.get(AEColor.TRANSPARENT).get();
    }

    static Item part() {
        return ItemRegistry.PP2MP_OUTPUT.get();
    }

    ItemStack placer() {
        return player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    void click(BlockPos pos) {
        player.gameMode.useItemOn(player, level, player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND, hit(pos));
    }

    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    ComponentPlacerMenu openMenu() {
        player.gameMode.useItem(player, level, placer(), InteractionHand.MAIN_HAND);
        return (ComponentPlacerMenu) player.containerMenu;
    }

    static ComponentPlacerMenuHost host(ComponentPlacerMenu menu) {
        return (ComponentPlacerMenuHost) menu.getTarget();
    }

    /** Selects from a to b, marks cable and part, and opens the menu. */
    ComponentPlacerMenu ready(BlockPos a, BlockPos b) {
        click(a);
        click(b);
        var menu = openMenu();
        menu.setFilter(0, new ItemStack(cable()));
        menu.setFilter(1, new ItemStack(part()));
        return menu;
    }

    /** Places a part as a player does: the item used on the face of the block below pos. */
    IPart placePart(Item item, BlockPos pos, Direction side) {
        var hand = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        var target = pos.relative(side);
        item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5),
                        side.getOpposite(), target, false)));
        player.setItemInHand(InteractionHand.MAIN_HAND, hand);
        var host = PartHelper.getPartHost(level, pos);
        return host.getPart(side) != null ? host.getPart(side) : host.getPart(null);
    }

    /** A memory card the player saved the part's settings to (a sneak-click). */
    ItemStack exportCard(IPart part) {
        var card = new ItemStack(AEItems.MEMORY_CARD);
        player.setShiftKeyDown(true);
        part.onUseItemOn(card, player, InteractionHand.MAIN_HAND, new Vec3(0, 0, 0));
        player.setShiftKeyDown(false);
        return card;
    }

    String lastMessage() {
        return player.messages.getLast().getString();
    }
}
