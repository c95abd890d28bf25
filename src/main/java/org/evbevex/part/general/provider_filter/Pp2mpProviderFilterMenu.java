/*
 * Server and client halves of the provider-filter screen. The server reads the host's effective
 * filter, mirrors it into displayedMarkers and displayedLimits, and sends a
 * Pp2mpProviderFilterPacket whenever it differs from the last one sent; on the client receive
 * copies it into the same fields and marks the menu initialized. Edits travel the other way:
 * marker slot writes on the server call setMarker on the host's filter, limit edits arrive as
 * SET_LIMIT actions whose expected values the server checks again, and the sync switch and back
 * button are further client actions. Until initialized, or while synced, filter and upgrade slots
 * refuse edits.
 */
package org.evbevex.part.general.provider_filter;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.helpers.InventoryAction;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocators;
import appeng.menu.slot.FakeSlot;
import appeng.menu.slot.RestrictedInputSlot;
import appeng.util.ConfigInventory;
import appeng.util.ConfigMenuInventory;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.evbevex.core.screen.Route;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class Pp2mpProviderFilterMenu extends AEBaseMenu {
    /**
     * The title is the description of the host part's item.
     */
    public static final MenuType<Pp2mpProviderFilterMenu> TYPE = MenuTypeBuilder
            .create(Pp2mpProviderFilterMenu::new, Pp2mpProviderFilterHost.class)
            .withMenuTitle(host -> host.getProviderFilterPart().getPartItem().asItem().getDescription())
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_provider_filter"));

    private static final String SET_LIMIT = "SetProviderLimit";
    private static final String SET_SYNC = "SetProviderSync";
    private static final String BACK = "BackToProviderParent";

    private final Pp2mpProviderFilterHost host;
    @Nullable
    private final Consumer<Boolean> syncSetter;
    /**
     * A display copy with no change listener; on the server displaySnapshot fills it from the
     * filter, on the client receive does.
     */
    private final ConfigInventory displayedMarkers = ConfigInventory.configTypes(Pp2mpProviderFilterData.SLOT_COUNT)
            .supportedTypes(Set.copyOf(AEKeyTypes.getAll()))
            .allowOverstacking(false)
            .build();
    private final long[] displayedLimits = new long[Pp2mpProviderFilterData.SLOT_COUNT];
    private boolean synced;
    /**
     * Stays true on the client until the first packet arrives.
     */
    private boolean whitelist = true;
    @Nullable
    private Pp2mpProviderFilterPacket lastSnapshot;
    private boolean initialized;
    /**
     * On the client, the host binding from the last packet; it is echoed in limit changes so the
     * server rejects edits made against another binding.
     */
    private int binding;

    public Pp2mpProviderFilterMenu(int id, Inventory inventory, Pp2mpProviderFilterHost host) {
        super(TYPE, id, inventory, host.getProviderFilterPart());
        this.host = host;
        this.syncSetter = host.getProviderFilterSyncSetter();
        this.synced = host.isProviderFilterSynced();

        ConfigMenuInventory markers = new ConfigMenuInventory(displayedMarkers) {
            @Override
            public void setItemDirect(int slot, @NonNull ItemStack stack) {
                // On the server a marker write first reaches the host filter and is dropped
                // entirely when not editable; on the client it only updates the display.
                if (isServerSide()) {
                    if (!isEditable()) return;
                    Pp2mpProviderFilterMenu.this.host.getProviderFilter().setMarker(slot, convertToSuitableStack(stack));
                }
                super.setItemDirect(slot, stack);
            }
        };

        for (int slot = 0; slot < Pp2mpProviderFilterData.SLOT_COUNT; slot++) {
            addSlot(new FakeSlot(markers, slot) {
                @Override
                public boolean canSetFilterTo(ItemStack stack) {
                    return isEditable() && super.canSetFilterTo(stack);
                }

                @Override
                public void set(ItemStack stack) {
                    if (isClientSide()) initialize(stack);
                    else super.set(stack);
                }

                @Override
                public void setFilterTo(ItemStack stack) {
                    if (canSetFilterTo(stack)) super.setFilterTo(stack);
                }
            }, SlotSemantics.CONFIG);
        }
        setupUpgrades(this.host.getProviderFilter().upgrades());
        // Runs before initialized is set, so upgrade slots start locked until the first sync.
        updateUpgradeAccess();
        createPlayerInventorySlots(inventory);

        registerClientAction(SET_LIMIT, LimitChange.class, this::applyLimit);
        registerClientAction(SET_SYNC, Boolean.class, value -> {
            // The server checks that the switch exists here too before calling the host's setter,
            // then broadcasts the new state.
            if (isServerSide() && value != null && hasSyncSwitch() && syncSetter != null) {
                syncSetter.accept(value);
                broadcastChanges();
            }
        });
        registerClientAction(BACK, () -> {
            MenuType<?> parentMenu = this.host.getProviderFilterParentMenu();
            if (isServerSide() && parentMenu != null) {
                MenuOpener.returnTo(parentMenu, getPlayer(), MenuLocators.forPart(this.host.getProviderFilterPart()));
            }
        });
    }

    public Component getHostTitle() {
        return host.getProviderFilterPart().getPartItem().asItem().getDescription();
    }

    public @Nullable Route getParentRoute() {
        return host.getProviderFilterParentRoute();
    }

    public boolean hasParent() {
        return host.getProviderFilterParentMenu() != null;
    }

    public boolean hasSyncSwitch() {
        // A sync switch appears only on a menu without a parent and with a host setter.
        return !hasParent() && syncSetter != null;
    }

    public boolean isSynced() {
        // The client uses the flag from the last packet, while the server asks the host each time.
        return isClientSide() ? synced : host.isProviderFilterSynced();
    }

    public void setSynced(boolean enabled) {
        if (initialized && hasSyncSwitch()) sendClientAction(SET_SYNC, enabled);
    }

    public boolean isEditable() {
        return initialized && !isSynced();
    }

    public boolean isWhitelist() {
        return isClientSide() ? whitelist : host.getEffectiveProviderFilter().isWhitelist();
    }

    public long getLimit(int slot) {
        return slot >= 0 && slot < displayedLimits.length ? displayedLimits[slot] : 0;
    }

    public AEKey getMarkerKey(int slot) {
        return slot >= 0 && slot < displayedMarkers.size() ? displayedMarkers.getKey(slot) : null;
    }

    public void setLimit(int slot, AEKey expectedKey, long expectedAmount, long amount,
                         int expectedBinding) {
        // Client only; the edit is also dropped in blacklist mode, where limits have no effect.
        if (isServerSide() || !isEditable() || !isWhitelist()) return;
        // The expected binding, amount and key must match what this screen shows, so an edit made
        // against stale state is never sent.
        if (binding != expectedBinding || getLimit(slot) != expectedAmount
                || !Objects.equals(getMarkerKey(slot), expectedKey)) return;
        // The key goes over the wire as codec JSON; if encoding fails nothing is sent. Negative
        // amounts are sent as 0.
        AEKey.CODEC.encodeStart(registryAccess().createSerializationContext(JsonOps.INSTANCE), expectedKey)
                .result()
                .ifPresent(key -> sendClientAction(SET_LIMIT,
                        new LimitChange(slot, Math.max(0, amount), expectedAmount, expectedBinding, key)));
    }

    private void applyLimit(@Nullable LimitChange change) {
        // Besides the packet contents, the player must still have this menu open and the host's
        // binding must match the one the client saw.
        if (isServerSide() && isEditable() && change != null
                && change.slot() >= 0
                && change.slot() < Pp2mpProviderFilterData.SLOT_COUNT
                && change.amount() >= 0
                && change.key() != null
                && !change.key().isJsonNull()
                && getPlayer().containerMenu == this && stillValid(getPlayer())
                && change.binding() == host.getProviderFilterBinding()) {
            Pp2mpProviderFilterData local = host.getEffectiveProviderFilter();
            AEKey currentKey = local.markers().getKey(change.slot());
            // A rejected change still broadcasts, which resends the real state if it differs from
            // the last packet sent.
            if (!local.isWhitelist() || currentKey == null
                    || local.limit(change.slot()) != change.expectedAmount()
                    || change.amount() > 999_999L * currentKey.getAmountPerOperation()) {
                broadcastChanges();
                return;
            }
            AEKey expectedKey = AEKey.CODEC.parse(
                    registryAccess().createSerializationContext(JsonOps.INSTANCE), change.key()
            ).result().orElse(null);
            // The limit is written only when the decoded key is the one still in the slot; a key
            // that fails to parse decodes to null and is ignored.
            if (currentKey.equals(expectedKey)) local.setLimit(change.slot(), change.amount());
            broadcastChanges();
        }
    }

    public void returnToParent() {
        sendClientAction(BACK);
    }

    @Nullable
    private Pp2mpProviderFilterPacket prepareSync(boolean force) {
        if (isClientSide()) return null;
        Pp2mpProviderFilterData source = host.getEffectiveProviderFilter();
        // Upgrade slot access is refreshed on every sync pass, so a change of the synced state
        // takes effect without a click.
        updateUpgradeAccess();
        Pp2mpProviderFilterPacket packet = new Pp2mpProviderFilterPacket(containerId,
                host.getProviderFilterBinding(), host.isProviderFilterSynced(), source.snapshot());
        // Unless forced, an unchanged packet is skipped, along with the display update.
        if (!force && packet.equals(lastSnapshot)) return null;
        // The server mirrors the snapshot into its own display fields so the marker slots synced
        // by the base menu show the same keys the packet carries.
        displaySnapshot(packet);
        lastSnapshot = packet;
        return packet;
    }

    private void displaySnapshot(Pp2mpProviderFilterPacket packet) {
        for (int slot = 0; slot < Pp2mpProviderFilterData.SLOT_COUNT; slot++) {
            Pp2mpProviderFilterConfig.Entry entry = packet.config().entries().get(slot);
            if (!Objects.equals(displayedMarkers.getKey(slot), entry.key())) {
                displayedMarkers.setStack(slot, entry.key() == null ? null : new GenericStack(entry.key(), 0));
            }
            displayedLimits[slot] = entry.amount();
        }
    }

    @Override
    public void broadcastChanges() {
        Pp2mpProviderFilterPacket packet = prepareSync(false);
        super.broadcastChanges();
        // Regular broadcasts send the packet only after sendAllDataToRemote has sent the first
        // full one.
        if (initialized && packet != null) sendPacketToClient(packet);
    }

    @Override
    public void sendAllDataToRemote() {
        Pp2mpProviderFilterPacket packet = prepareSync(true);
        super.sendAllDataToRemote();
        if (packet != null) {
            sendPacketToClient(packet);
            // The server counts as initialized only after the full sync has gone out, which also
            // unlocks the upgrade slots when not synced.
            initialized = true;
            updateUpgradeAccess();
        }
    }

    public void receive(Pp2mpProviderFilterPacket packet) {
        // Packets for other container ids are ignored, so a stale packet cannot overwrite a newer
        // screen.
        if (!isClientSide() || packet.containerId() != containerId) return;
        synced = packet.synced();
        binding = packet.binding();
        whitelist = packet.config().whitelist();
        displaySnapshot(packet);
        initialized = true;
        updateUpgradeAccess();
    }

    private boolean isFilterSlot(int slot) {
        // Only marker and upgrade slots count, so player inventory slots stay usable while the
        // filter is read-only.
        return slot >= 0 && slot < slots.size()
                && (getSlotSemantic(slots.get(slot)) == SlotSemantics.CONFIG
                || getSlotSemantic(slots.get(slot)) == SlotSemantics.UPGRADE);
    }

    private void updateUpgradeAccess() {
        for (Slot slot : getSlots(SlotSemantics.UPGRADE)) {
            if (slot instanceof RestrictedInputSlot upgradeSlot) {
                upgradeSlot.setAllowEdit(isEditable());
            }
        }
    }

    @Override
    public void clicked(int slot, int button, ClickType type, Player player) {
        updateUpgradeAccess();
        // Clicks on filter slots are dropped while not editable; other slots behave normally.
        if (isEditable() || !isFilterSlot(slot)) super.clicked(slot, button, type, player);
    }

    @Override
    public void doAction(ServerPlayer player, InventoryAction action, int slot, long id) {
        updateUpgradeAccess();
        if (isEditable() || !isFilterSlot(slot)) super.doAction(player, action, slot, id);
    }

    @Override
    public void setFilter(int slot, ItemStack item) {
        if (isEditable()) super.setFilter(slot, item);
    }

    @Override
    public @NonNull ItemStack quickMoveStack(Player player, int slot) {
        // Shift-moving is blocked for every slot while not editable.
        return isEditable() ? super.quickMoveStack(player, slot) : ItemStack.EMPTY;
    }

    @Override
    public boolean isValidForSlot(Slot slot, ItemStack stack) {
        return (isEditable() || !isFilterSlot(slot.index)) && super.isValidForSlot(slot, stack);
    }

    @Override
    public void swapSlotContents(int first, int second) {
        // While not editable a swap goes through only if neither slot is a filter slot.
        if (isEditable() || !isFilterSlot(first) && !isFilterSlot(second)) super.swapSlotContents(first, second);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getBinding() {
        return binding;
    }

    /**
     * The key is carried as codec JSON and decoded again on the server in applyLimit.
     */
    private record LimitChange(int slot, long amount, long expectedAmount, int binding, JsonElement key) {
    }
}
