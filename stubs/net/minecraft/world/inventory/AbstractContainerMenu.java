// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: slots, the carried stack and
// the plain slot clicks; only the members this mod and its hosts use.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** There is no remote client here, so there is nothing to send. */
    public void broadcastChanges() {
    }

    public void sendAllDataToRemote() {
    }

    /** Closing hands the carried stack back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** Picking up and placing, shift-clicking and hotbar swaps; throwing, cloning and dragging are not modelled. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        var slot = slots.get(slotId);
        switch (clickType) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                // Minecraft first returns when the slot's mayPickup is false; this stub moves the
                // stack regardless.
                var moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                var inventory = player.getInventory();
                var hotbar = inventory.getItem(button);
                var inSlot = slot.getItem();
                if ((inSlot.isEmpty() || slot.mayPickup(player)) && (hotbar.isEmpty() || slot.mayPlace(hotbar))) {
                    // Minecraft caps what goes into the slot at its max stack size and keeps the
                    // rest in the hotbar; this stub moves the whole hotbar stack in.
                    inventory.setItem(button, slot.remove(inSlot.getCount()));
                    if (!hotbar.isEmpty()) slot.set(hotbar);
                }
            }
            default -> {
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        var inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                setCarried(slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2));
            }
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player) && slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            var taken = slot.remove(inSlot.getCount());
            slot.set(carried);
            setCarried(taken);
        }
        slot.setChanged();
    }

    /** Merges into matching stacks first, then fills empty slots, within [start, end). */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                var slot = slots.get(reverse ? end - 1 - n : start + n);
                var current = slot.getItem();
                boolean fits = pass == 0
                        ? !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)
                        : current.isEmpty() && slot.mayPlace(stack);
                if (fits) {
                    int before = stack.getCount();
                    slot.safeInsert(stack, before);
                    moved |= stack.getCount() < before;
                }
            }
        }
        return moved;
    }
}
