/*
 * Backs the IO port screen on both client and server: it lays out paired input and output cell
 * slots, turns the three transfer buttons into client actions, and keeps a client copy of the
 * settings. On the server, getTransferData reads the host directly, and each change check sends an
 * IoPortTransferPacket when the values differ from the last one sent. On the client, applySnapshot
 * stores that packet, and getTransferData returns it. Each button method runs twice: the client
 * call only sends the action name, and the server call changes the host after canConfigure passes.
 */
package org.evbevex.ioport;

import appeng.api.config.FullnessMode;
import appeng.api.config.OperationMode;
import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.inventories.InternalInventory;
import appeng.api.orientation.RelativeSide;
import appeng.api.util.IConfigManager;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.implementations.UpgradeableMenu;
import appeng.menu.slot.OutputSlot;
import appeng.menu.slot.RestrictedInputSlot;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class Ae2bcIoPortMenu extends UpgradeableMenu<Ae2bcIoPortBlockEntity> {

    public static final MenuType<Ae2bcIoPortMenu> TYPE = MenuTypeBuilder
            .create(Ae2bcIoPortMenu::new, Ae2bcIoPortBlockEntity.class)
            .withMenuTitle(host -> Component.translatable("block.ae2_batchcraft.io_port"))
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "io_port"));

    /**
     * Action names shared by registerClientAction and sendClientAction; a button reaches its
     * server handler only if both sides use the same string.
     */
    private static final String CYCLE_MODE = "cycle_cell_transfer";
    private static final String TOGGLE_SIDE = "toggle_cell_output_side";
    private static final String CLEAR_SIDES = "clear_cell_output_sides";

    /**
     * On the server these are filled from the host's config in loadSettingsFromHost; on the client
     * each applied snapshot overwrites them.
     */
    private FullnessMode fullMode = FullnessMode.EMPTY;
    private OperationMode operationMode = OperationMode.EMPTY;
    private IoPortTransferData transferData = IoPortTransferData.DEFAULT;
    /**
     * Null at first, so the first change check always sends, since equals(null) is false.
     */
    @Nullable
    private IoPortTransferPacket lastSent;

    public Ae2bcIoPortMenu(int id, Inventory playerInventory, Ae2bcIoPortBlockEntity host) {
        super(TYPE, id, playerInventory, host);
        registerClientAction(CYCLE_MODE, this::cycleTransferMode);
        registerClientAction(TOGGLE_SIDE, RelativeSide.class, this::toggleOutputSide);
        registerClientAction(CLEAR_SIDES, this::clearOutputSides);
    }

    @Override
    protected void setupConfig() {
        InternalInventory inv = this.getHost().getInternalInventory();
        // Slots 0-5 take input cells, slots 6-11 hold the processed cells.
        for (int i = 0; i < Ae2bcIoPortBlockEntity.CELL_SLOTS; i++) {
            // Each pass adds input slot i and then its partner output at index CELL_SLOTS + i, so
            // inputs and outputs alternate in the menu's slot order.
            this.addSlot(
                    new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.STORAGE_CELLS, inv, i),
                    SlotSemantics.MACHINE_INPUT
            );
            this.addSlot(
                    new OutputSlot(inv, Ae2bcIoPortBlockEntity.CELL_SLOTS + i,
                            RestrictedInputSlot.PlacableItemType.STORAGE_CELLS.icon),
                    SlotSemantics.MACHINE_OUTPUT
            );
        }
    }

    @Override
    protected void loadSettingsFromHost(IConfigManager cm) {
        this.operationMode = cm.getSetting(Settings.OPERATION_MODE);
        this.fullMode = cm.getSetting(Settings.FULLNESS_MODE);
        this.setRedStoneMode(cm.getSetting(Settings.REDSTONE_CONTROLLED));
    }

    public IoPortTransferData getTransferData() {
        return isServerSide() ? getHost().getTransferData() : transferData;
    }

    public void applySnapshot(IoPortTransferPacket packet) {
        if (isClientSide()) {
            this.transferData = packet.data();
            this.fullMode = packet.fullMode();
            this.operationMode = packet.operationMode();
        }
    }

    public void cycleTransferMode() {
        if (isClientSide()) {
            sendClientAction(CYCLE_MODE);
        } else if (canConfigure()) {
            // The next mode is derived from the host's current data, not from a value the client
            // sent, so each click advances exactly one step.
            getHost().setTransferData(getTransferData().nextMode());
        }
    }

    public void toggleOutputSide(RelativeSide side) {
        if (isClientSide()) {
            sendClientAction(TOGGLE_SIDE, side);
        } else if (canConfigure() && getTransferData().mode().allowsExternal()) {
            getHost().setTransferData(getTransferData().toggle(side));
        }
    }

    public void clearOutputSides() {
        if (isClientSide()) {
            sendClientAction(CLEAR_SIDES);
        } else if (canConfigure() && getTransferData().mode().allowsExternal()) {
            getHost().setTransferData(getTransferData().clearSides());
        }
    }

    private boolean canConfigure() {
        var host = getHost();
        var level = host.getLevel();
        // Rejects actions once the player has switched menus or gone out of range, or once the
        // block was removed or replaced; comparing the block entity at the position with host
        // catches a new one in the same spot.
        return getPlayer().containerMenu == this
                && stillValid(getPlayer())
                && !host.isRemoved()
                && level != null
                && level.getBlockEntity(host.getBlockPos()) == host;
    }

    @Override
    protected void standardDetectAndSendChanges() {
        super.standardDetectAndSendChanges();
        if (!isServerSide() || !isValidMenu()) return;

        var packet = new IoPortTransferPacket(containerId, getTransferData(), fullMode, operationMode);
        // Record equality compares container id, data and both modes, so a packet goes out only
        // when one of them has changed since lastSent.
        if (!packet.equals(lastSent)) {
            lastSent = packet;
            sendPacketToClient(packet);
        }
    }

    public FullnessMode getFullMode() {
        return fullMode;
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }
}
