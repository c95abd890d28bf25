/*
 * A ghost menu slot in slot 0 of the given inventory that stores a one-item copy of whatever is
 * placed in it. It shows the given tooltip while empty. Both increase and decrease route through
 * set, so the slot always holds either nothing or a single-count copy.
 */
package org.evbevex.storage;

import appeng.api.inventories.InternalInventory;
import appeng.menu.slot.FakeSlot;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarkerSlot extends FakeSlot {

    private final Component tooltip;

    public MarkerSlot(InternalInventory inv, Component tooltip) {
        super(inv, 0);
        this.tooltip = tooltip;
        setEmptyTooltip(() -> List.of(this.tooltip));
    }

    @Override
    public void set(ItemStack stack) {
        // Always writes a copy with count 1, so placing a stack of 64 stores one item and leaves
        // the caller's stack unchanged. An empty input clears the slot.
        super.set(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
    }

    /**
     * Adding does not raise the count. It replaces the marker with a one-item copy of addStack.
     */
    public void increase(ItemStack addStack) {
        this.set(addStack);
    }

    /**
     * An empty stack clears the marker. Any other stack replaces it, and set() then reduces it to
     * count 1.
     */
    public void decrease(ItemStack stack) {
        this.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
    }
}
