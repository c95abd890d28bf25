// Stand-in for AE2's appeng.api.inventories.InternalInventory: slot-based item inventory with default insert/extract.
package appeng.api.inventories;

import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.jetbrains.annotations.Nullable;

public interface InternalInventory extends Iterable<ItemStack>, ItemTransfer {
    int size();

    ItemStack getStackInSlot(int slot);

    void setItemDirect(int slot, ItemStack stack);

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    default int getSlotLimit(int slot) {
        return 64;
    }

    default boolean isEmpty() {
        return !iterator().hasNext();
    }

    /** Non-empty stacks only. */
    @Override
    default Iterator<ItemStack> iterator() {
        return IntStream.range(0, size()).mapToObj(this::getStackInSlot).filter(s -> !s.isEmpty()).iterator();
    }

    default void clear() {
        for (int slot = 0; slot < size(); slot++) {
            setItemDirect(slot, ItemStack.EMPTY);
        }
    }

    /** Returns what did not fit. */
    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        var current = getStackInSlot(slot);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
            return stack;
        }
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int moved = Math.min(stack.getCount(), limit - current.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            setItemDirect(slot, stack.copyWithCount(current.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        var current = getStackInSlot(slot);
        int moved = Math.min(amount, current.getCount());
        if (current.isEmpty() || moved <= 0) {
            return ItemStack.EMPTY;
        }
        if (!simulate) {
            setItemDirect(slot, moved == current.getCount() ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - moved));
        }
        return current.copyWithCount(moved);
    }

    @Override
    default ItemStack addItems(ItemStack stack) {
        for (int slot = 0; slot < size() && !stack.isEmpty(); slot++) {
            stack = insertItem(slot, stack, false);
        }
        return stack;
    }

    /** Takes up to amount items like filter (any item if filter is empty) that destination accepts. */
    default ItemStack removeItems(int amount, ItemStack filter, @Nullable Predicate<ItemStack> destination) {
        var result = ItemStack.EMPTY;
        for (int slot = 0; slot < size() && result.getCount() < amount; slot++) {
            var current = getStackInSlot(slot);
            if (current.isEmpty() || (!filter.isEmpty() && !ItemStack.isSameItemSameComponents(current, filter))
                    || (!result.isEmpty() && !ItemStack.isSameItemSameComponents(current, result))
                    || (destination != null && !destination.test(current))) {
                continue;
            }
            var taken = extractItem(slot, amount - result.getCount(), false);
            result = result.isEmpty() ? taken : result.copyWithCount(result.getCount() + taken.getCount());
        }
        return result;
    }

    /** The neighbour's item handler capability as an ItemTransfer, or null if it has none. */
    @Nullable
    static ItemTransfer wrapExternal(Level level, BlockPos pos, Direction side) {
        var handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        if (handler == null) {
            return null;
        }
        return stack -> {
            for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
                stack = handler.insertItem(slot, stack, false);
            }
            return stack;
        };
    }
}
