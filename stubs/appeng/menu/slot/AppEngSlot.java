// Stand-in for AE2's appeng.menu.slot.AppEngSlot: a menu slot over one slot of an AE2 InternalInventory.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import appeng.client.gui.Icon;
import appeng.menu.AEBaseMenu;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class AppEngSlot extends Slot {
    private boolean active = true;
    private final InternalInventory inventory;
    private final int invSlot;
    @Nullable
    private AEBaseMenu menu;
    @Nullable
    private Supplier<List<Component>> emptyTooltip;

    /** Every member that would reach the vanilla container is overridden, so none is given. */
    public AppEngSlot(InternalInventory inventory, int invSlot) {
        super(null, invSlot, 0, 0);
        this.inventory = inventory;
        this.invSlot = invSlot;
    }

    public InternalInventory getInventory() {
        return inventory;
    }

    @Nullable
    protected AEBaseMenu getMenu() {
        return menu;
    }

    public void setMenu(AEBaseMenu menu) {
        this.menu = menu;
    }

    /** Drag-splitting over slots is a client screen gesture; there is nothing to record here. */
    public void setNotDraggable() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active && isSlotEnabled();
    }

    /** AE2 gives empty-slot icons to some slot kinds; none of this mod's slots has one here. */
    @Nullable
    public Icon getIcon() {
        return null;
    }

    public float getOpacityOfIcon() {
        return 0.4F;
    }

    /** Base slots are always enabled; AE2's optional slots override this. */
    public boolean isSlotEnabled() {
        return true;
    }

    public void setEmptyTooltip(Supplier<List<Component>> emptyTooltip) {
        this.emptyTooltip = emptyTooltip;
    }

    @Nullable
    public List<Component> getCustomTooltip(ItemStack carriedItem) {
        return emptyTooltip != null && getItem().isEmpty() ? emptyTooltip.get() : null;
    }

    @Override
    public ItemStack getItem() {
        return inventory.getStackInSlot(invSlot);
    }

    @Override
    public void set(ItemStack stack) {
        inventory.setItemDirect(invSlot, stack);
        setChanged();
    }

    /** Client-side fill from a sync: no change notification. */
    public void initialize(ItemStack stack) {
        inventory.setItemDirect(invSlot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return inventory.getSlotLimit(invSlot);
    }

    @Override
    public ItemStack remove(int amount) {
        var removed = inventory.extractItem(invSlot, amount, false);
        setChanged();
        return removed;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return isSlotEnabled() && inventory.isItemValid(invSlot, stack);
    }

    /** The inventory tracks its own changes (there is no vanilla container); the menu is told. */
    @Override
    public void setChanged() {
        if (menu != null) {
            menu.onSlotChange(this);
        }
    }
}
