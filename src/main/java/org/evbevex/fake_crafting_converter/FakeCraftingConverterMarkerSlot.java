/*
 * Menu slot that pairs one stock slot of an inventory with one marker entry in a separate config
 * inventory. Nothing can be placed into it through vanilla slot rules; taking items extracts only
 * from its stock slot, and only while the slot is enabled. Marker changes made from the client are
 * checked against the converter and the config inventory, then sent to the server as a filter
 * action. While the stock slot is empty, the marker item is offered as a ghost display stack and
 * as the tooltip text.
 */
package org.evbevex.fake_crafting_converter;

import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.core.network.serverbound.InventoryActionPacket;
import appeng.helpers.InventoryAction;
import appeng.menu.slot.AppEngSlot;
import appeng.util.ConfigMenuInventory;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public final class FakeCraftingConverterMarkerSlot extends AppEngSlot {
    private final ConfigMenuInventory markers;
    private final int markerSlot;
    private final int stockSlot;
    private final FakeCraftingConverterBlockEntity converter;

    public FakeCraftingConverterMarkerSlot(
            InternalInventory stock,
            ConfigMenuInventory markers,
            int stockSlot,
            int markerSlot,
            FakeCraftingConverterBlockEntity converter
    ) {
        super(stock, stockSlot);
        this.markers = markers;
        this.markerSlot = markerSlot;
        this.stockSlot = stockSlot;
        this.converter = converter;
        // Kept out of drag-spreading, so a carried stack is never split into it.
        setNotDraggable();
    }

    public boolean canSetFilterTo(ItemStack stack) {
        // An empty stack means "clear the marker" and is passed to the converter as a null key.
        var candidate = stack.isEmpty() ? null : AEItemKey.of(stack);
        return converter.canSetMarker(markerSlot, candidate) && markers.isItemValid(markerSlot, stack);
    }

    public void setFilterTo(ItemStack stack) {
        if (!canSetFilterTo(stack)) {
            return;
        }
        // Only sends a request; the marker itself changes when the server handles the packet for
        // this slot's menu index.
        PacketDistributor.sendToServer(
                new InventoryActionPacket(InventoryAction.SET_FILTER, index, stack)
        );
    }

    @Nullable
    public AEItemKey getMarkerKey() {
        var marker = markers.getDelegate().getStack(markerSlot);
        // Markers that are not item keys, such as fluids, read as no marker.
        return marker != null && marker.what() instanceof AEItemKey key ? key : null;
    }

    public ItemStack getMarkerDisplayStack() {
        // Real stock hides the ghost marker.
        if (!getItem().isEmpty()) {
            return ItemStack.EMPTY;
        }
        var marker = getMarkerKey();
        return marker == null ? ItemStack.EMPTY : marker.toStack();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Items reach stock only through the menu's click handling, never through vanilla
        // placement.
        return false;
    }

    public ItemStack previewExtraction() {
        // Simulated extraction of up to Integer.MAX_VALUE, so it reports everything that could be
        // taken without removing it.
        return getInventory().extractItem(stockSlot, Integer.MAX_VALUE, true);
    }

    @Override
    public boolean mayPickup(Player player) {
        return isSlotEnabled() && !previewExtraction().isEmpty();
    }

    @Override
    public @NonNull ItemStack remove(int amount) {
        // A disabled slot gives nothing and leaves the stock unchanged.
        return isSlotEnabled() ? getInventory().extractItem(stockSlot, amount, false) : ItemStack.EMPTY;
    }

    @Override
    @Nullable
    public List<Component> getCustomTooltip(ItemStack carriedItem) {
        if (!getItem().isEmpty()) {
            return null;
        }
        var marker = getMarkerKey();
        return marker == null ? null : List.of(marker.toStack().getHoverName());
    }

    public int getMarkerSlot() {
        return markerSlot;
    }
}
