/*
 * Menu host for the placer item that exposes three inventories backed by data components of the
 * held item stack. Each one is built from the current stack through a stack-dependent supplier.
 * The material inventory lives in the container component and accepts only allowed materials. The
 * two one-slot marker inventories hold a filtered item kind with amount zero. Marker edits write
 * the new component and drop the legacy one, so older stacks migrate on their first change. Power
 * extraction is free for creative players.
 */
package org.evbevex.placer;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.items.contents.StackDependentSupplier;
import appeng.menu.ISubMenu;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.util.ConfigInventory;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;
import appeng.util.inv.SupplierInternalInventory;
import appeng.util.inv.filter.IAEItemFilter;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

import org.evbevex.registry.component.ComponentPlacerRegistry;

public final class ComponentPlacerMenuHost extends WirelessTerminalMenuHost<ComponentPlacerItem> {

    /**
     * Built from whichever stack getItemStack returns, and every change is written straight back
     * as that stack's container component.
     */
    private final SupplierInternalInventory<InternalInventory> materials = new SupplierInternalInventory<>(
            new StackDependentSupplier<>(this::getItemStack, stack -> {
                AppEngInternalInventory inventory = new AppEngInternalInventory(new InternalInventoryHost() {
                    @Override
                    public void saveChangedInventory(AppEngInternalInventory changed) {
                        stack.set(DataComponents.CONTAINER, changed.toItemContainerContents());
                    }

                    @Override
                    public boolean isClientSide() {
                        return false;
                    }
                }, ComponentPlacerData.MATERIAL_SLOT_COUNT);
                inventory.setEnableClientEvents(true);
                // Only insertion is checked here, so anything already stored is not re-filtered.
                inventory.setFilter(new IAEItemFilter() {
                    @Override
                    public boolean allowInsert(InternalInventory target, int slot, ItemStack insertedStack) {
                        return ComponentPlacerItem.isAllowedMaterial(insertedStack);
                    }
                });
                // A stack without the container component loads as an empty inventory.
                inventory.fromItemContainerContents(
                        stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
                return inventory;
            }));

    /**
     * Each marker slot accepts only item keys that pass the cable or part check, and it falls back
     * to the matching legacy container component when reading.
     */
    private final SupplierInternalInventory<InternalInventory> cableMarker = new SupplierInternalInventory<>(
            new StackDependentSupplier<>(this::getItemStack, stack -> MarkerInventoryBinding.create(stack,
                    ComponentPlacerRegistry.CABLE,
                    ComponentPlacerRegistry.LEGACY_CABLE,
                    key -> ComponentPlacerItem.isUsableCable(key.toStack())).createMenuWrapper()));
    private final SupplierInternalInventory<InternalInventory> partMarker = new SupplierInternalInventory<>(
            new StackDependentSupplier<>(this::getItemStack, stack -> MarkerInventoryBinding.create(stack,
                    ComponentPlacerRegistry.PART,
                    ComponentPlacerRegistry.LEGACY_PART,
                    key -> ComponentPlacerItem.isUsablePart(key.toStack())).createMenuWrapper()));

    public ComponentPlacerMenuHost(ComponentPlacerItem item, Player player, ItemMenuHostLocator locator,
                                   BiConsumer<Player, ISubMenu> returnToMainMenu) {
        super(item, player, locator, returnToMainMenu);
    }

    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        // Creative players get the full requested amount back without calling the normal
        // extraction.
        if (this.getPlayer().isCreative()) {
            return amount;
        }
        return super.extractAEPower(amount, mode, multiplier);
    }

    public SupplierInternalInventory<InternalInventory> getMaterials() {
        return this.materials;
    }

    public SupplierInternalInventory<InternalInventory> getCableMarker() {
        return this.cableMarker;
    }

    public SupplierInternalInventory<InternalInventory> getPartMarker() {
        return this.partMarker;
    }

    /**
     * Ties one marker config inventory to the stack and to the pair of components it is saved in.
     */
    private record MarkerInventoryBinding(ItemStack stack, DataComponentType<GenericStack> component,
                                          DataComponentType<ItemContainerContents> legacyComponent,
                                          ConfigInventory inventory) {
        private static MarkerInventoryBinding create(ItemStack stack,
                                                     DataComponentType<GenericStack> component,
                                                     DataComponentType<ItemContainerContents> legacyComponent,
                                                     Predicate<AEItemKey> filter) {
            // The change listener needs the inventory that build is still creating, so this
            // one-element array lets the lambda reach it once it is assigned below.
            ConfigInventory[] holder = new ConfigInventory[1];
            // A single config slot of item keys: it holds a kind, not an amount.
            ConfigInventory inventory = ConfigInventory.configTypes(1)
                    .supportedType(AEKeyType.items())
                    .slotFilter((slot, key) -> key instanceof AEItemKey itemKey && filter.test(itemKey))
                    .changeListener(() -> save(stack, component, legacyComponent, holder[0]))
                    .build();
            holder[0] = inventory;
            MarkerInventoryBinding binding = new MarkerInventoryBinding(stack, component, legacyComponent, inventory);
            // Loading runs after holder is filled, so any change event it fires can already save.
            binding.load();
            return binding;
        }

        private static void save(ItemStack stack,
                                 DataComponentType<GenericStack> component,
                                 DataComponentType<ItemContainerContents> legacyComponent,
                                 ConfigInventory inventory) {
            // An empty slot removes the component, and a marker is stored with amount 0 because
            // only its kind matters. The legacy component is dropped in both cases, so after a
            // save only the new form remains.
            var marker = inventory.getStack(0);
            if (marker == null) {
                stack.remove(component);
            }
            else {
                stack.set(component, new GenericStack(marker.what(), 0));
            }
            stack.remove(legacyComponent);
        }

        private InternalInventory createMenuWrapper() {
            return this.inventory.createMenuWrapper();
        }

        /**
         * The new component wins, and only when it is absent is the first item of the legacy
         * container converted; an empty container gives no marker. A stored marker that fails the
         * current filter is not placed in the slot.
         */
        private void load() {
            GenericStack marker = stack.get(component);
            if (marker == null) {
                var legacyContents = stack.getOrDefault(legacyComponent, ItemContainerContents.EMPTY);
                ItemStack legacy = legacyContents.copyOne();
                marker = GenericStack.fromItemStack(legacy);
            }
            if (marker != null && inventory.isAllowedIn(0, marker.what())) {
                inventory.setStack(0, new GenericStack(marker.what(), 0));
            }
        }
    }
}
