/*
 * Moves a cell out of an input slot according to a CellTransferMode, using the port's own output
 * inventory, an external inserter, or both in a set order. move reads the slot, route picks the
 * destinations, and fallback passes the first destination's leftover to the second. insertExternal
 * is one such external inserter: it pushes into neighboring inventories on the sides that
 * IoPortTransferData enables.
 */
package org.evbevex.ioport;

import appeng.api.inventories.InternalInventory;
import appeng.api.inventories.ItemTransfer;
import appeng.api.orientation.BlockOrientation;
import appeng.api.orientation.RelativeSide;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.evbevex.core.ioport.CellTransferMode;

public final class IoPortTransfer {

    /**
     * insertExternal visits sides in this enum order, so earlier sides get first pick.
     */
    private static final RelativeSide[] SIDES = RelativeSide.values();

    private IoPortTransfer() {
    }

    public static boolean move(
            InternalInventory input,
            int slot,
            ItemTransfer output,
            CellTransferMode mode,
            UnaryOperator<ItemStack> external) {
        var stack = input.getStackInSlot(slot);
        if (stack.isEmpty()) return false;

        var remainder = route(mode, stack, output::addItems, external);
        // The slot is written only when something was accepted, so a fully rejected stack leaves
        // it untouched; the return is true only if nothing remains.
        if (remainder.getCount() != stack.getCount()) {
            input.setItemDirect(slot, remainder);
        }
        return remainder.isEmpty();
    }

    private static ItemStack route(
            CellTransferMode mode,
            ItemStack stack,
            UnaryOperator<ItemStack> internal,
            UnaryOperator<ItemStack> external) {
        return switch (mode) {
            case SLOTS -> internal.apply(stack);
            case EXTERNAL -> external.apply(stack);
            // For example, in PREFER_SLOTS with one cell and full output slots, the remainder is
            // still that cell and goes to external; if the slots take it, external is never
            // called.
            case PREFER_SLOTS -> fallback(stack, internal, external);
            case PREFER_EXTERNAL -> fallback(stack, external, internal);
        };
    }

    private static ItemStack fallback(
            ItemStack stack,
            UnaryOperator<ItemStack> first,
            UnaryOperator<ItemStack> second) {
        var remainder = first.apply(stack);
        return remainder.isEmpty() ? ItemStack.EMPTY : second.apply(remainder);
    }

    public static ItemStack insertExternal(
            Level level,
            BlockPos pos,
            BlockOrientation orientation,
            IoPortTransferData data,
            ItemStack stack) {
        var remainder = stack;
        for (var side : SIDES) {
            if (!data.enabled(side)) continue;
            // Sides are relative to the block's orientation, so each is turned into a world
            // direction, and the neighbor is then reached through its face pointing back at this
            // block.
            var direction = orientation.getSide(side);
            var neighbor = pos.relative(direction);
            if (!level.isLoaded(neighbor)) continue;
            var target = InternalInventory.wrapExternal(level, neighbor, direction.getOpposite());
            if (target == null) continue;
            remainder = target.addItems(remainder);
            if (remainder.isEmpty()) break;
        }
        return remainder;
    }
}
