/*
 * Test helpers for the IO port tests: placing a port the way a player does, reaching one face's
 * item handler, and making or reading a 1K storage cell. Placing puts the item in the player's
 * main hand and runs the port item's own useOn, with a hit from Players.hit for the position and
 * the UP face. It then returns the block entity found at that position.
 */
package org.evbevex.ioport;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageCells;
import appeng.core.definitions.AEItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.evbevex.pattern.Players;
import org.evbevex.registry.ItemRegistry;

/** Placing IO ports as a player does, and storage cells with contents. */
final class IoPorts {
    private IoPorts() {
    }

    /** The player places the port with its item on an empty position, facing as the player faces. */
    static Ae2bcIoPortBlockEntity place(ServerPlayer player, BlockPos pos) {
        return place(player, pos, new ItemStack(ItemRegistry.IO_PORT.get()));
    }

    /**
     * The given item is the one placed, so any block entity data it carries reaches the new port.
     * That is how pending stacks are restored in the rules test.
     */
    static Ae2bcIoPortBlockEntity place(ServerPlayer player, BlockPos pos, ItemStack portItem) {
        player.setItemInHand(InteractionHand.MAIN_HAND, portItem);
        ItemRegistry.IO_PORT.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, Players.hit(pos, Direction.UP)));
        return (Ae2bcIoPortBlockEntity) player.level().getBlockEntity(pos);
    }

    static IItemHandler face(Level level, BlockPos pos, Direction side) {
        // Returns the handler the level exposes for that side; the tests rely on the faces
        // differing in what they accept and give back.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
    }

    static ItemStack cell(AEKey key, long amount) {
        var stack = AEItems.ITEM_CELL_1K.stack();
        // The contents are written into the new stack through its cell inventory with MODULATE; an
        // amount of 0 gives an empty 1K cell.
        StorageCells.getCellInventory(stack, null).insert(key, amount, Actionable.MODULATE, null);
        return stack;
    }

    static long stored(ItemStack cell, AEKey key) {
        // Reads the key's amount from the cell's available stacks; the emptied-cell checks expect
        // 0 when the key is absent.
        return StorageCells.getCellInventory(cell, null).getAvailableStacks().get(key);
    }
}
