/*
 * Builds a fresh test level and a server player holding a component placer, and wraps the
 * interactions the placer tests repeat. Helpers that put another item in the player's hand first
 * take the placer stack and then restore it. Later clicks and `openMenu` therefore still act on
 * the same placer and the selection it stores. `ready` must click, open the menu and then write
 * the filters, because the filters are set through the opened menu.
 */
package org.evbevex.placer;

import appeng.api.parts.IPart;
import appeng.api.util.AEColor;
import appeng.core.definitions.AEItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.evbevex.TestWorld;
import org.evbevex.pattern.Players;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.jetbrains.annotations.Nullable;

/** A level and a player holding a component placer, with the clicks the tests make. */
final class PlacerKit {
    /**
     * The player below is built on this level, so this field must be initialised first.
     */
    final ServerLevel level = TestWorld.level();
    final ServerPlayer player = new ServerPlayer(level);

    PlacerKit() {
        // Every kit starts with the placer in the main hand. `placer()` reads it back from there,
        // so anything that swaps the hand must put it back.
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
        // Clicks the top face of the block at pos.
        Players.useOn(player, pos, Direction.UP);
    }

    ComponentPlacerMenu openMenu() {
        // Using the item in the air is what opens the placer's menu. The cast fails if no
        // `ComponentPlacerMenu` opened.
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
        // Filter slot 0 takes the cable and slot 1 the part.
        menu.setFilter(0, new ItemStack(cable()));
        menu.setFilter(1, new ItemStack(part()));
        return menu;
    }

    /** Places a part as a player does (a null side: a cable in the centre), the placer back in hand. */
    IPart placePart(Item item, BlockPos pos, @Nullable Direction side) {
        // `Parts.place` replaces the main-hand stack with the part item, so the placer is saved
        // here and put back afterwards.
        var hand = placer();
        IPart part = Parts.place(player, pos, side, item);
        player.setItemInHand(InteractionHand.MAIN_HAND, hand);
        return part;
    }

    /** A memory card the player saved the part's settings to (a sneak-click), the placer back in hand. */
    ItemStack exportCard(IPart part) {
        var hand = placer();
        var card = new ItemStack(AEItems.MEMORY_CARD);
        // The final true is the sneak flag, which makes the click save the part's settings onto
        // the card.
        Parts.use(player, part, card, true);
        player.setItemInHand(InteractionHand.MAIN_HAND, hand);
        return card;
    }

    String lastMessage() {
        // Reads the newest chat message sent to the player. `getLast` throws if none was sent.
        return player.messages.getLast().getString();
    }
}
