/*
 * Menu for the converter that lays out COLUMN_COUNT input marker slots, then COLUMN_COUNT output
 * marker slots, then the player inventory. For marker slots, the clicked override replaces vanilla
 * slot handling: clicks set or clear markers, push carried or hotbar items that match a marker
 * into the converter, and pull items out of stock. Shift-click moves stock into the player
 * inventory, pick-all ignores marker slots, and filter requests become converter.setMarker calls.
 * Every change made through the menu is followed by broadcastChanges so clients see it.
 */
package org.evbevex.fake_crafting_converter;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.util.ConfigMenuInventory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;

public final class FakeCraftingConverterMenu extends AEBaseMenu {
    public static final SlotSemantic INPUT_MARKERS = SlotSemantics.register("ae2_batchcraft_fake_input_markers", false);
    public static final SlotSemantic OUTPUT_MARKERS = SlotSemantics.register("ae2_batchcraft_fake_output_markers", false);
    public static final MenuType<FakeCraftingConverterMenu> TYPE = MenuTypeBuilder
            .create(FakeCraftingConverterMenu::new, FakeCraftingConverterBlockEntity.class)
            .withMenuTitle(host -> Component.translatable("block.ae2_batchcraft.fake_crafting_converter"))
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "fake_crafting_converter"));

    private final FakeCraftingConverterBlockEntity converter;

    public FakeCraftingConverterMenu(
            MenuType<?> menuType,
            int id,
            Inventory playerInventory,
            FakeCraftingConverterBlockEntity converter
    ) {
        super(menuType, id, playerInventory, converter);
        this.converter = converter;

        var markers = converter.getMarkers().createMenuWrapper();
        // Input markers share their index with their stock slot, from 0 to COLUMN_COUNT - 1.
        for (int row = 0; row < FakeCraftingConverterBlockEntity.COLUMN_COUNT; row++) {
            addMarkerSlot(markers, row, row, INPUT_MARKERS);
        }
        for (int row = 0; row < FakeCraftingConverterBlockEntity.COLUMN_COUNT; row++) {
            // Output markers follow the inputs; if COLUMN_COUNT were 3, output row 1 would use
            // index 4 for both marker and stock.
            int markerSlot = FakeCraftingConverterBlockEntity.COLUMN_COUNT + row;
            addMarkerSlot(markers, markerSlot, markerSlot, OUTPUT_MARKERS);
        }
        // Added after the markers, so the player slots come last; quickMoveStack treats indices
        // from MARKER_SLOT_COUNT onward as the player inventory.
        createPlayerInventorySlots(playerInventory);
    }

    private void addMarkerSlot(
            ConfigMenuInventory markers,
            int markerSlot,
            int stockSlot,
            SlotSemantic semantic
    ) {
        addSlot(
                new FakeCraftingConverterMarkerSlot(
                        converter.getStock(),
                        markers,
                        stockSlot,
                        markerSlot,
                        converter
                ),
                semantic
        );
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The bounds check runs before getSlot, so an outside click (-999) or a bad id falls
        // through to vanilla handling.
        if (clickType == ClickType.PICKUP
                && slotId >= 0
                && slotId < this.slots.size()
                && getSlot(slotId) instanceof FakeCraftingConverterMarkerSlot markerSlot) {
            var marker = markerSlot.getMarkerKey();
            // Left-clicking an unmarked slot with a carried stack only records that item as the
            // marker; the carried stack is not consumed.
            if (button == 0 && marker == null && !getCarried().isEmpty()) {
                converter.setMarker(markerSlot.getMarkerSlot(), AEItemKey.of(getCarried()));
                this.broadcastChanges();
                return;
            }
            // Right-click clears a set marker whatever is carried, so the half-take below only
            // happens on unmarked slots.
            if (button == 1 && marker != null) {
                converter.setMarker(markerSlot.getMarkerSlot(), null);
                this.broadcastChanges();
                return;
            }
            // Works on a copy and writes it back, so only the amount the converter accepts leaves
            // the hand; items that don't match the marker stay carried.
            if (button == 0 && marker != null && !getCarried().isEmpty()) {
                var carried = getCarried().copy();
                insertPlayerStack(markerSlot, carried);
                setCarried(carried);
                this.broadcastChanges();
                return;
            }
            if (getCarried().isEmpty()) {
                var available = markerSlot.previewExtraction();
                // Left click takes everything; right click takes half rounded up, e.g. 5 available
                // gives (5 + 1) / 2 = 3.
                var amount = button == 0 ? available.getCount() : (available.getCount() + 1) / 2;
                setCarried(markerSlot.remove(amount));
                this.broadcastChanges();
                return;
            }
            // Any other pickup combination, such as a right click with a carried stack on an
            // unmarked slot, does nothing.
            return;
        }
        // Hotbar keys give button 0–8, and 40 is the off-hand swap.
        if (clickType == ClickType.SWAP
                && (button >= 0 && button < 9 || button == 40)
                && slotId >= 0
                && slotId < this.slots.size()
                && getSlot(slotId) instanceof FakeCraftingConverterMarkerSlot markerSlot) {
            var hotbar = player.getInventory().getItem(button).copy();
            if (!hotbar.isEmpty()) {
                insertPlayerStack(markerSlot, hotbar);
                player.getInventory().setItem(button, hotbar);
                this.broadcastChanges();
                return;
            }
            // With an empty hotbar slot, as much stock as can be extracted is moved into it.
            player.getInventory().setItem(button, markerSlot.remove(Integer.MAX_VALUE));
            this.broadcastChanges();
            return;
        }
        // QUICK_MOVE goes to quickMoveStack; THROW drops one item for button 0 and everything
        // otherwise, on the server only; creative CLONE copies a full stack of the stock item
        // without extracting it.
        if (slotId >= 0 && slotId < this.slots.size() && getSlot(slotId) instanceof FakeCraftingConverterMarkerSlot markerSlot) {
            if (clickType == ClickType.QUICK_MOVE) {
                quickMoveStack(player, slotId);
            } else if (clickType == ClickType.THROW && getCarried().isEmpty() && !isClientSide()) {
                player.drop(markerSlot.remove(button == 0 ? 1 : Integer.MAX_VALUE), true);
            } else if (clickType == ClickType.CLONE && player.getAbilities().instabuild && getCarried().isEmpty()) {
                var stack = markerSlot.previewExtraction();
                setCarried(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(stack.getMaxStackSize()));
            }
            this.broadcastChanges();
            // Every marker-slot click ends here, so vanilla click handling never acts on marker
            // slots.
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public @NonNull ItemStack quickMoveStack(Player player, int slotIndex) {
        if (getSlot(slotIndex) instanceof FakeCraftingConverterMarkerSlot markerSlot) {
            // Only the server moves items; the client just returns empty.
            if (!isClientSide() && markerSlot.mayPickup(player)) {
                var offered = markerSlot.previewExtraction();
                var amount = offered.getCount();
                // Moves a simulated copy into the player slots, trying from the last slot
                // backwards; the stock then loses only what fit, e.g. 64 offered with 24 left over
                // removes 40.
                if (this.moveItemStackTo(offered, FakeCraftingConverterBlockEntity.MARKER_SLOT_COUNT, this.slots.size(), true)) {
                    markerSlot.remove(amount - offered.getCount());
                    this.broadcastChanges();
                }
                // Returning empty stops vanilla from repeating the shift-click move.
                return ItemStack.EMPTY;
            }
            return ItemStack.EMPTY;
        }
        return super.quickMoveStack(player, slotIndex);
    }

    @Override
    public boolean canTakeItemForPickAll(@NonNull ItemStack stack, @NonNull Slot slot) {
        // Double-click collecting never pulls items out of stock.
        return !(slot instanceof FakeCraftingConverterMarkerSlot) && super.canTakeItemForPickAll(stack, slot);
    }

    private void insertPlayerStack(FakeCraftingConverterMarkerSlot slot, ItemStack stack) {
        var marker = slot.getMarkerKey();
        if (marker == null || !marker.matches(stack)) {
            return;
        }
        // The modulo folds input and output markers onto the same row; if COLUMN_COUNT were 3,
        // marker 4 would give row 1.
        var row = slot.getMarkerSlot() % FakeCraftingConverterBlockEntity.COLUMN_COUNT;
        var accepted = converter.insertExternal(row, marker, stack.getCount(), Actionable.MODULATE);
        // The stack shrinks by the accepted amount, so the caller keeps the remainder.
        stack.shrink((int) accepted);
    }

    protected int transferStackToMenu(ItemStack input) {
        // An empty or unkeyable stack gives a null key and nothing is inserted.
        var key = AEItemKey.of(input);
        if (key == null) {
            return 0;
        }
        // Inserts into the converter's storage on the player's behalf and returns the count
        // accepted.
        return (int) converter.getStorage().insert(
                key,
                input.getCount(),
                Actionable.MODULATE,
                IActionSource.ofPlayer(getPlayer())
        );
    }

    @Override
    public void setFilter(int slotIndex, ItemStack item) {
        // The index comes from a client request, so out-of-range values are ignored.
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return;
        }
        if (getSlot(slotIndex) instanceof FakeCraftingConverterMarkerSlot markerSlot) {
            // An empty item clears the marker.
            var key = item.isEmpty() ? null : AEItemKey.of(item);
            converter.setMarker(markerSlot.getMarkerSlot(), key);
            this.broadcastChanges();
            return;
        }
        super.setFilter(slotIndex, item);
    }

}
