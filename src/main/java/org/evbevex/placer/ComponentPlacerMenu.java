/*
 * Server-and-client menu for a handheld placer item: it lays out marker, material, upgrade and
 * player slots and turns button presses into named client actions. The public setters update this
 * menu's cached fields at once and send an action. The matching handle methods run only on the
 * server and write the new pose, selection or settings into the host's item stack. On each
 * broadcast the server reads that stack back and sends a state packet only when it differs from
 * the last one. change applies such a state to the cached fields the screen reads.
 */
package org.evbevex.placer;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.stacks.AEItemKey;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.slot.AppEngSlot;
import appeng.menu.slot.RestrictedInputSlot;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.evbevex.core.placer.DataModel;
import org.evbevex.core.placer.Pos;
import org.evbevex.placer.packet.ComponentPlacerClientPacket;
import org.evbevex.registry.component.Pp2mpUnitManagerRegistry;
import org.evbevex.storage.MarkerSlot;
import org.jetbrains.annotations.Nullable;

public final class ComponentPlacerMenu extends AEBaseMenu {

    /**
     * The title comes from the held item's display name, so a renamed item shows its custom name.
     */
    public static final MenuType<ComponentPlacerMenu> TYPE = MenuTypeBuilder
            .create(ComponentPlacerMenu::new, ComponentPlacerMenuHost.class)
            .withMenuTitle(host -> host.getItemStack().getHoverName())
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "component_placer"));

    /**
     * Separate semantics keep the cable and part marker slots apart from the generic storage and
     * upgrade groups in the screen layout.
     */
    public static final SlotSemantic CABLE_MARKER_SLOT = SlotSemantics.register("AE2BC_PLACER_CABLE", false);
    public static final SlotSemantic PART_MARKER_SLOT = SlotSemantics.register("AE2BC_PLACER_PART", false);

    /**
     * Action names link each client-side sender below to the server handler registered in the
     * constructor, so both sides must use the same string.
     */
    private static final String SET_DIRECTION = "setDirection";
    private static final String ADJUST_OFFSET = "adjustOffset";
    private static final String RESET_OFFSETS = "resetOffsets";
    private static final String CLEAR_SELECTION = "clearSelection";
    private static final String CLEAR_FREQUENCY = "clearFrequency";
    private static final String CLEAR_UNIT_ID = "clearUnitId";
    private static final String LOAD_FREQUENCY = "loadFrequency";
    private static final String LOAD_UNIT_ID = "loadUnitId";
    private static final String EXECUTE = "execute";

    private final ComponentPlacerMenuHost host;
    /**
     * Cached state read by the screen. On the server broadcastChanges refreshes it from the item
     * stack; on the client the setters change it at once and change replaces it.
     */
    private Direction direction = ComponentPlacerPose.DEFAULT.direction();
    private DataModel model = DataModel.DEFAULT;
    private boolean paired;
    @Nullable
    private Component linkError;
    /**
     * Null until the first broadcast, so the first comparison always fails and the initial state
     * is always sent.
     */
    private ComponentPlacerClientPacket lastSentState;

    public ComponentPlacerMenu(int id, Inventory playerInventory, ComponentPlacerMenuHost host) {
        super(TYPE, id, playerInventory, host);
        this.host = host;

        this.addSlot(new MarkerSlot(host.getCableMarker(),
                Component.translatable("gui.ae2_batchcraft.component_placer.cable.tooltip")), CABLE_MARKER_SLOT);
        this.addSlot(new MarkerSlot(host.getPartMarker(),
                Component.translatable("gui.ae2_batchcraft.component_placer.part.tooltip")), PART_MARKER_SLOT);

        for (int i = 0; i < ComponentPlacerData.MATERIAL_SLOT_COUNT; i++) {
            this.addSlot(new AppEngSlot(host.getMaterials(), i), SlotSemantics.STORAGE);
        }

        // The upgrade inventory is read from the stack once here, so the number of upgrade slots
        // is fixed for the life of this menu.
        var upgrades = host.getItem().getUpgrades(host.getItemStack());
        for (int i = 0; i < upgrades.size(); i++) {
            this.addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.UPGRADES, upgrades, i),
                    SlotSemantics.UPGRADE);
        }

        this.createPlayerInventorySlots(playerInventory);

        // Actions that carry data get their argument decoded as the given class before the handler
        // runs; the others take no argument.
        this.registerClientAction(SET_DIRECTION, Direction.class, this::handleSetDirection);
        this.registerClientAction(ADJUST_OFFSET, int[].class, this::handleAdjustOffset);
        this.registerClientAction(RESET_OFFSETS, this::handleResetOffsets);
        this.registerClientAction(CLEAR_SELECTION, this::handleClearSelection);
        this.registerClientAction(CLEAR_FREQUENCY, this::handleClearFrequency);
        this.registerClientAction(CLEAR_UNIT_ID, this::handleClearUnitId);
        // Both load actions share one handler, and the component type passed in decides which
        // setting is read from the memory card.
        this.registerClientAction(LOAD_FREQUENCY, () -> handleLoadSetting(AEComponents.EXPORTED_P2P_FREQUENCY));
        this.registerClientAction(LOAD_UNIT_ID, () -> handleLoadSetting(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID));
        this.registerClientAction(EXECUTE, this::handleExecute);
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Client menus and menus that are no longer valid skip the refresh, because only the
        // server reads the item stack's stored state.
        if (!this.isServerSide() || !this.isValidMenu()) {
            return;
        }

        var stack = this.host.getItemStack();
        var link = this.host.getLinkStatus();
        this.direction = ComponentPlacerData.pose(stack).direction();
        this.model = ComponentPlacerData.createDataModel(stack, link.connected());
        // Paired only means the item stores a linked position; whether that link currently
        // connects is reported separately through linkError and the model.
        this.paired = this.host.getItem().getLinkedPosition(stack) != null;
        this.linkError = link.statusDescription();

        var state = new ComponentPlacerClientPacket(this.containerId, this.direction, this.model, this.paired, this.linkError);
        // Sending only on a change keeps identical state from going out on every broadcast.
        if (!state.equals(this.lastSentState)) {
            this.sendPacketToClient(state);
            this.lastSentState = state;
        }
    }

    /**
     * Fetched fresh from the current stack on each call rather than cached.
     */
    public IUpgradeInventory getUpgrades() {
        return this.host.getItem().getUpgrades(this.host.getItemStack());
    }

    /**
     * Null is ignored. Otherwise the local value changes at once, so the screen shows it before
     * the next state packet arrives.
     */
    public void setDirection(Direction value) {
        if (value != null) {
            this.direction = value;
            this.sendClientAction(SET_DIRECTION, value);
        }
    }

    /**
     * axis indexes x, y and z as 0, 1 and 2, and any other value throws. The new offset is clamped
     * here and all three absolute offsets are sent, not the delta. Example: pos1 (2, 0, -1) with
     * axis 1 and delta 1 sends {2, clampOffset(1), -1}.
     */
    public void adjustOffset(int axis, int delta) {
        int[] offsets = {this.model.pos1().x(), this.model.pos1().y(), this.model.pos1().z()};
        offsets[axis] = ComponentPlacerPose.clampOffset(offsets[axis] + delta);
        DataModel.Builder builder = new DataModel.Builder(this.model);
        builder.pos1(new Pos(offsets[0], offsets[1], offsets[2]));
        this.model = builder.build();
        this.sendClientAction(ADJUST_OFFSET, offsets);
    }

    /**
     * The local model snaps back to the default pose position while the server resets the offsets
     * stored on the item.
     */
    public void resetOffsets() {
        DataModel.Builder builder = new DataModel.Builder(this.model);
        builder.pos1(ComponentPlacerPose.DEFAULT.pos());
        this.model = builder.build();
        this.sendClientAction(RESET_OFFSETS);
    }

    /**
     * These actions have no local effect; the screen sees their outcome only when the next state
     * packet arrives.
     */
    public void clearSelection() {
        this.sendClientAction(CLEAR_SELECTION);
    }

    public void clearFrequency() {
        this.sendClientAction(CLEAR_FREQUENCY);
    }

    public void clearUnitId() {
        this.sendClientAction(CLEAR_UNIT_ID);
    }

    public void loadFrequency() {
        this.sendClientAction(LOAD_FREQUENCY);
    }

    public void loadUnitId() {
        this.sendClientAction(LOAD_UNIT_ID);
    }

    public void execute() {
        this.sendClientAction(EXECUTE);
    }

    /**
     * Reads the pose stored on the item stack, so each handler builds on saved state, not on this
     * menu's cached fields.
     */
    private ComponentPlacerPose pose() {
        return ComponentPlacerData.pose(this.host.getItemStack());
    }

    /**
     * Each handler does nothing off the server. This one stores a copy of the saved pose with only
     * the direction replaced.
     */
    private void handleSetDirection(Direction value) {
        if (this.isServerSide() && value != null) {
            ComponentPlacerData.pose(this.host.getItemStack(), this.pose().withDirection(value));
        }
    }

    /**
     * Arrays that are null or not exactly three long are dropped. The three values are applied as
     * absolute x, y and z offsets.
     */
    private void handleAdjustOffset(int[] values) {
        if (this.isServerSide() && values != null && values.length == 3) {
            ComponentPlacerData.pose(this.host.getItemStack(), this.pose().withOffsets(values[0], values[1], values[2]));
        }
    }

    private void handleResetOffsets() {
        if (this.isServerSide()) {
            ComponentPlacerData.pose(this.host.getItemStack(), this.pose().resetOffsets());
        }
    }

    private void handleClearSelection() {
        if (this.isServerSide()) {
            // Passing null removes the stored selection.
            ComponentPlacerData.selection(this.host.getItemStack(), null);
        }
    }

    private void handleClearFrequency() {
        if (this.isServerSide()) {
            ComponentPlacerData.clearFrequency(this.host.getItemStack());
        }
    }

    private void handleClearUnitId() {
        if (this.isServerSide()) {
            ComponentPlacerData.clearUnitId(this.host.getItemStack());
        }
    }

    private void handleLoadSetting(DataComponentType<Short> setting) {
        if (!this.isServerSide()) {
            return;
        }

        // The memory card must be the item held on the cursor, not one sitting in a slot.
        ItemStack card = this.getCarried();
        if (card.isEmpty() || !(card.getItem() instanceof IMemoryCard memoryCard)) {
            return;
        }

        Short value = card.get(setting);
        // Zero counts as no exported value, the same as a missing component, and the user is told
        // the card doesn't fit.
        if (value == null || value == 0) {
            memoryCard.notifyUser(this.getPlayer(), MemoryCardMessages.INVALID_MACHINE);
            return;
        }

        ItemStack stack = this.host.getItemStack();
        // A frequency also brings the card's related frequency settings, while a unit id first
        // clears the stored one. The value itself is written afterwards, so the clear cannot erase
        // it.
        if (setting == AEComponents.EXPORTED_P2P_FREQUENCY) {
            ComponentPlacerData.copyFrequencySettings(stack, card.getComponents());
        }
        else {
            ComponentPlacerData.clearUnitId(stack);
        }
        stack.set(setting, value);
        memoryCard.notifyUser(this.getPlayer(), MemoryCardMessages.SETTINGS_LOADED);
    }

    private void handleExecute() {
        if (!this.isServerSide() || !(this.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        // When the link is up and material ran short, the player is sent to the crafting-amount
        // screen for the missing item instead of getting the result message. Example: a shortfall
        // of 12 cables opens a craft request for 12.
        var result = PlacementService.place(player, this.host);
        if (this.host.getLinkStatus().connected()
                && !result.missingMaterial().isEmpty()) {
            AEItemKey key = AEItemKey.of(result.missingMaterial());
            // Without an item key or a menu locator the crafting screen cannot open, so the plain
            // result message is shown instead.
            if (key != null && this.getLocator() != null) {
                CraftAmountMenu.open(player, this.getLocator(), key, result.missingAmount());
                return;
            }
        }

        player.displayClientMessage(Component.translatable("message.ae2_batchcraft.component_placer.result",
                result.placed(), result.occupied(), result.materialFailed(), result.placementFailed()), false);
        var link = this.host.getLinkStatus();
        // Material failures while the network is not connected add a second message with the
        // link's reason, or a generic disconnected text when there is none.
        if (result.materialFailed() > 0 && !link.connected()) {
            var reason = link.statusDescription();
            player.displayClientMessage(Component.translatable("message.ae2_batchcraft.component_placer.network_unavailable",
                    reason != null ? reason : Component.translatable("gui.ae2_batchcraft.component_placer.disconnected")), false);
        }
    }

    /**
     * Replaces all four cached fields with one consistent set of values and overwrites any local
     * edits made by the setters above.
     */
    public void change(Direction direction, DataModel model, boolean paired, @Nullable Component linkError) {
        this.direction = direction;
        this.model = model;
        this.paired = paired;
        this.linkError = linkError;
    }

    public Direction getDirection() {
        return this.direction;
    }

    /**
     * The getters return cached values, so on the client they can lag behind the item stack until
     * the next state packet.
     */
    public DataModel getModel() {
        return this.model;
    }

    public boolean isPaired() {
        return this.paired;
    }

    @Nullable
    public Component getLinkError() {
        return this.linkError;
    }
}
