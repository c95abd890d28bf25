/*
 * A P2P tunnel part that also acts as a crafting machine. Patterns pushed by the crafting system
 * go to its Pp2mpInputLogic. Its Pp2mpInputData holds the config, batch task and input recovery
 * queue, and that data is saved and synced right after the tunnel's own fields. A Pp2mpInputTicker
 * registered on the main node drives dispatch each grid tick. Changes to tunnel config, tunnel
 * network or node state tell the grid's Pp2mpGridService that the topology changed. A neighbour
 * change wakes that service's return targets for this frequency and wakes the batch dispatcher.
 */
package org.evbevex.part.input;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.items.tools.MemoryCardItem;
import appeng.me.service.P2PService;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.p2p.P2PTunnelPart;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.evbevex.part.Pp2mpPart;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.registry.ItemRegistry;

public class Pp2mpInputPart extends P2PTunnelPart<Pp2mpInputPart> implements Pp2mpPart, ICraftingMachine {
    private final Pp2mpInputLogic logic;
    private final Pp2mpInputData data;

    public Pp2mpInputPart(IPartItem<?> partItem) {
        super(partItem);

        var node = getMainNode();
        // Logic and ticker share the same main node, so the part's grid membership is what both
        // act on.
        logic = new Pp2mpInputLogic(this, node);
        // The data holds callbacks rather than the host, so each change it makes marks the host
        // for saving and for a client update.
        data = new Pp2mpInputData(
            () -> getHost().markForSave(),
            () -> getHost().markForUpdate()
        );
        // The ticker is added as a node service, so the grid schedules it when the node joins a
        // grid.
        node.addService(IGridTickable.class, new Pp2mpInputTicker(this));
    }

    @Override
    public IPartModel getStaticModels() {
        return Pp2mpInputModel.MODELS.getModel(isPowered(), isActive());
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) MenuOpener.open(Pp2mpInputMenu.TYPE, player, MenuLocators.forPart(this));
        return true;
    }

    @Override
    public boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) {
        // Only the main hand is handled, so the off hand never triggers a memory card export.
        if (hand == InteractionHand.OFF_HAND) return false;

        if (heldItem.getItem() instanceof IMemoryCard memoryCard) {
            // The client only claims the click; all frequency work happens on the server.
            if (isClientSide()) return true;
            // Returning true here without calling super means a plain memory card click on this
            // part does nothing, not even the usual tunnel paste.
            if (!InteractionUtil.isInAlternateUseMode(player)) return true;

            IGrid grid = grid();
            if (grid == null) {
                memoryCard.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
                return true;
            }

            // Frequency 0 means the tunnel is unlinked. The part then gets a newly allocated
            // frequency and the user is told SETTINGS_RESET; otherwise its existing frequency is
            // rebound and the message is SETTINGS_SAVED.
            short newFreq = getFrequency();
            boolean needGenerate = newFreq == 0;
            P2PService p2pService = P2PService.get(grid);
            if (needGenerate) newFreq = p2pService.newFrequency();

            p2pService.updateFreq(this, newFreq);
            // The card is cleared first, so no settings from an earlier export survive alongside
            // the new ones.
            MemoryCardItem.clearCard(heldItem);
            heldItem.set(AEComponents.EXPORTED_SETTINGS_SOURCE, getPartItem().asItem().getDescription());
            heldItem.applyComponents(exportSettings(SettingsFrom.MEMORY_CARD));
            memoryCard.notifyUser(player, needGenerate ? MemoryCardMessages.SETTINGS_RESET : MemoryCardMessages.SETTINGS_SAVED);

            return true;
        }
        return false;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // Part data is read after the tunnel's own fields, in the same order writeToNBT uses.
        this.data.readFromNBT(data, registries);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.data.writeToNBT(data, registries);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean changed = super.readFromStream(data);
        // The data read comes first in the expression, so it always consumes its bytes; putting
        // changed first would short-circuit and leave the buffer misaligned.
        return this.data.readFromStream(data) || changed;
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        this.data.writeToStream(data);
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        // Legacy provider upgrades are always dropped; stored inputs are dropped only when the
        // part has a level to spawn them in.
        data.addLegacyProviderUpgradeDrops(drops);
        Level level = getLevel();
        if (level == null) return;
        logic.storedInputs().forEach((key, amount) -> key.addDrops(amount, drops, level, getBlockEntity().getBlockPos()));
    }

    @Override
    public void clearContent() {
        // Drops the legacy upgrades, the batch task and the recovery queue from the part's data.
        super.clearContent();
        data.clearLegacyProviderUpgrades();
        data.clearBatchTask();
        data.getInputRecovery().clear();
    }

    @Override
    public PatternContainerGroup getCraftingMachineInfo() {
        // The group always names the registered input item and carries no tooltip lines, whatever
        // item this part came from.
        Item partItem = ItemRegistry.PP2MP_INPUT.get();
        return new PatternContainerGroup(AEItemKey.of(partItem),
            partItem.getDescription(), List.of());
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder, Direction ejectionDirection) {
        // The ejection direction is ignored; the logic alone decides where inputs go.
        return logic.pushPattern(patternDetails, inputHolder);
    }

    @Override
    public boolean acceptsPlans() {
        // Whether plans are accepted is decided by the logic's current state.
        return logic.canAcceptPlans();
    }

    @Override
    public void onTunnelConfigChange() {
        super.onTunnelConfigChange();
        var grid = getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    @Override
    public void onTunnelNetworkChange() {
        super.onTunnelNetworkChange();
        var grid = getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        var grid = getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    @Override
    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos fromPos) {
        super.onNeighborChanged(level, pos, fromPos);
        var grid = getMainNode().getGrid();
        // An unlinked tunnel (frequency 0) has no return targets to wake, but the batch dispatcher
        // below is woken in every case.
        if (grid != null && getFrequency() != 0) {
            Pp2mpGridService.get(grid).wakeReturnTargets(getFrequency());
        }
        logic.wakeBatchDispatcher();
    }

    public Pp2mpInputLogic getLogic() {
        return logic;
    }

    public Pp2mpInputData getData() {
        return data;
    }
}
