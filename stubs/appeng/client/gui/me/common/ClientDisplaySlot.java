// Stand-in for AE2's appeng.client.gui.me.common.ClientDisplaySlot: a client-only slot that shows a stack and takes nothing.
package appeng.client.gui.me.common;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ClientDisplaySlot extends Slot {
    private final GenericStack stack;

    public ClientDisplaySlot(GenericStack stack) {
        super(null, 0, 0, 0);
        this.stack = stack;
    }

    @Override
    public ItemStack getItem() {
        return stack.what() instanceof AEItemKey item ? item.toStack() : ItemStack.EMPTY;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
