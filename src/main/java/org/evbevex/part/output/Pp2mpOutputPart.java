/*
 * A tunnel output part that binds to the input part on its own frequency, mirrors that input's
 * configuration into its own data, and hands the moving of resources to a logic object, a receive
 * inventory and a grid ticker. Tunnel, network and node-state changes drop cached receive targets
 * and notify the grid service, or drop the input binding when there is no grid. A memory card can
 * set the frequency and rebind through refreshConfigRegister. Changes that affect work call
 * wakeProductExtractor so the ticker runs again. Pending inputs and recovery maps are saved with
 * the part and dropped as items when it is broken.
 */
package org.evbevex.part.output;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEKey;
import appeng.me.helpers.MachineSource;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.AEBasePart;
import appeng.parts.p2p.P2PTunnelPart;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.evbevex.core.screen.Route;
import org.evbevex.part.InputChildrenPart;
import org.evbevex.part.Pp2mpPart;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.Pp2mpReceiveTarget;
import org.evbevex.part.general.Pp2mpTickWake;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterData;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterHost;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.storage.ReceiveInventory;
import org.jspecify.annotations.Nullable;

public class Pp2mpOutputPart extends P2PTunnelPart<Pp2mpInputPart> implements Pp2mpPart, InputChildrenPart, Pp2mpProviderFilterHost {
    private final Pp2mpOutputData data;
    private final Pp2mpProviderFilterData providerFilter;
    private final Pp2mpOutputLogic logic;
    private final ReceiveInventory receiveInventory;
    private final Pp2mpReceiveTarget receiveTarget;
    /**
     * Wake state shared with the ticker: wakeProductExtractor alerts the node through it, and the
     * ticker resets it each time it builds a request or ticks.
     */
    private final Pp2mpTickWake tickWake = new Pp2mpTickWake();
    /**
     * Input whose event source currently has data registered, kept so the registration can be
     * removed exactly once before rebinding or removal.
     */
    private @Nullable Pp2mpInputPart boundInput;

    public Pp2mpOutputPart(IPartItem<?> partItem) {
        super(partItem);
        // Called with no arguments, so the node carries no grid flags.
        getMainNode().setFlags();
        // Data changes mark the host for saving, push an update to clients and wake the extractor.
        this.data = new Pp2mpOutputData(
                () -> getHost().markForSave(),
                () -> getHost().markForUpdate(),
                this::wakeProductExtractor);
        this.providerFilter = new Pp2mpProviderFilterData(partItem.asItem(), this::markForSaveAndUpdate);
        this.logic = new Pp2mpOutputLogic(this, data);
        this.receiveTarget = new Pp2mpReceiveTarget(() -> getMainNode().getGrid(), this::getFrequency);
        // Targets are looked up through receiveTarget from the current grid and frequency, while
        // accesses, returned inserts and the start and end of a return are reported to logic;
        // MachineSource attributes grid actions to this part's node.
        this.receiveInventory = new ReceiveInventory(
                receiveTarget::findInventory,
                receiveTarget::findStrategies,
                logic::accessReceive,
                logic::onReturnedInserted,
                new MachineSource(getMainNode()::getNode),
                this::wakeProductExtractor,
                logic::beginReturn,
                logic::endReturn);
        // The ticker is registered as this node's tickable service, so the grid drives extraction.
        getMainNode().addService(IGridTickable.class, new Pp2mpOutputTicker(this));
    }


    @Override
    public boolean isOutput() {
        return true;
    }

    @Override
    public IPartModel getStaticModels() {
        return Pp2mpOutputModel.MODELS.getModel(isPowered(), isActive());
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) {
            MenuOpener.open(Pp2mpOutputMenu.TYPE, player, MenuLocators.forPart(this));
        }
        return true;
    }

    @Override
    public boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) {
        // Only a memory card in the main hand is handled; anything else gets the default
        // behaviour.
        if (hand == InteractionHand.OFF_HAND || !(heldItem.getItem() instanceof IMemoryCard memoryCard)) {
            return false;
        }
        // The client and alternate-use mode report the click as handled without changing anything.
        if (isClientSide() || InteractionUtil.isInAlternateUseMode(player)) {
            return true;
        }
        Item storedType = heldItem.get(AEComponents.EXPORTED_P2P_TYPE);
        Short storedFrequency = heldItem.get(AEComponents.EXPORTED_P2P_FREQUENCY);
        // Only a card exported from the input part item that also holds a frequency is accepted;
        // setFrequency also gets the task-active check, a callback that imports the card's
        // settings and notifies the player, and refreshConfigRegister for rebinding.
        if (storedType == ItemRegistry.PP2MP_INPUT.get() && storedFrequency != null) {
            setFrequency(this, storedFrequency, data::isTaskActive, () -> {
                importSettings(SettingsFrom.MEMORY_CARD, heldItem.getComponents(), player);
                memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
            }, this::refreshConfigRegister);
            return true;
        }
        // Any other card content is rejected, yet the click still counts as handled.
        memoryCard.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
        return true;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        this.data.readFromNBT(data, registries);
        providerFilter.readFromNBT(data, registries);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.data.writeToNBT(data, registries);
        providerFilter.writeToNBT(data, registries);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        var changed = super.readFromStream(data);
        // The data read comes first in the expression, so it is never skipped even when the base
        // class already reported a change, which keeps the stream aligned with writeToStream.
        return this.data.readFromStream(data) || changed;
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        this.data.writeToStream(data);
    }

    @Override
    public AEBasePart getProviderFilterPart() {
        return this;
    }

    @Override
    public boolean isProviderFilterSynced() {
        return data.isConfigSyncSwitch();
    }

    @Override
    public MenuType<?> getProviderFilterParentMenu() {
        return Pp2mpOutputMenu.TYPE;
    }

    @Override
    public Route getProviderFilterParentRoute() {
        return Route.RESOURCE_INTAKE;
    }

    @Override
    public Pp2mpProviderFilterData getEffectiveProviderFilter() {
        // On the server, reading the filter first asks the grid service to refresh configurations,
        // so the returned local filter may have just been updated.
        IGrid grid = grid();
        if (grid != null && !isClientSide()) {
            Pp2mpGridService.get(grid).refreshConfigurations();
        }
        return providerFilter;
    }

    /**
     * Copies the filter of the resource intake on this frequency only on the server and only while
     * the sync switch is on; with no grid or no intake, the local filter is left unchanged.
     */
    public void refreshProviderFilter() {
        if (isClientSide() || !isProviderFilterSynced()) {
            return;
        }
        IGrid grid = grid();
        if (grid != null) {
            Pp2mpResourceIntakePart resourceIntake = Pp2mpGridService.get(grid).findResourceIntake(getFrequency());
            if (resourceIntake != null) {
                providerFilter.copyFrom(resourceIntake.getProviderFilter());
            }
        }
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        providerFilter.addDrops(drops);
        // Pending inputs are grouped, so each group is dropped, followed by the input and
        // extraction recovery maps.
        for (Map<AEKey, Long> group : data.getPendingInputs().values()) {
            addStoredDrops(group, drops);
        }
        addStoredDrops(data.getInputRecovery(), drops);
        addStoredDrops(data.getExtractionRecovery(), drops);
    }

    private void addStoredDrops(Map<AEKey, Long> resources, List<ItemStack> drops) {
        Level level = getLevel();
        // Without a level there is no position to drop at, so the resources are skipped.
        if (level == null) {
            return;
        }
        for (Map.Entry<AEKey, Long> entry : resources.entrySet()) {
            entry.getKey().addDrops(entry.getValue(), drops, level, getBlockEntity().getBlockPos());
        }
    }

    @Override
    public void clearContent() {
        // Clears the same stores that addAdditionalDrops turns into items, plus the filter's
        // upgrades.
        super.clearContent();
        providerFilter.upgrades().clear();
        data.getPendingInputs().clear();
        data.getInputRecovery().clear();
        data.getExtractionRecovery().clear();
    }
    public void wakeProductExtractor() {
        tickWake.alert(getMainNode());
    }

    void resetTickWake() {
        tickWake.reset();
    }

    @Override
    public void onTunnelConfigChange() {
        super.onTunnelConfigChange();
        invalidateConfigBinding();
    }

    @Override
    public void onTunnelNetworkChange() {
        super.onTunnelNetworkChange();
        invalidateConfigBinding();
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        invalidateConfigBinding();
    }

    /**
     * With a grid, the service is told the topology changed; without one, the input binding is
     * dropped here directly. Either way, cached targets are discarded and the extractor is woken.
     */
    private void invalidateConfigBinding() {
        clearReceiveTargetCache();
        IGrid grid = grid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        } else {
            clearConfigBinding();
        }
        wakeProductExtractor();
    }

    @Override
    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
        wakeProductExtractor();
    }

    @Override
    public void removeFromWorld() {
        // Unregisters from the input and clears the cached targets before the base class removes
        // the part.
        clearConfigBinding();
        logic.clearTarget();
        receiveTarget.clear();
        super.removeFromWorld();
    }

    public void clearReceiveTargetCache() {
        receiveTarget.clear();
    }

    public void markForSaveAndUpdate() {
        getHost().markForSave();
        getHost().markForUpdate();
        wakeProductExtractor();
    }

    /**
     * For example, if the frequency changes from A to B, findInput returns the input on B, so data
     * is unregistered from A's event source and registered with B's. Config is then applied on
     * every call, even when the binding is unchanged. If no input is found, the binding is cleared
     * and nothing is applied, but the provider filter is still refreshed.
     */
    public void refreshConfigRegister() {
        if (isClientSide()) {
            return;
        }
        IGrid grid = grid();
        Pp2mpInputPart input = findInput(getFrequency(), grid);
        if (boundInput != input) {
            clearConfigBinding();
            boundInput = input;
            if (input != null) {
                input.getData().eventSource().register(data);
            }
        }
        if (input != null) {
            data.apply(input.getData().getConfig());
        }
        refreshProviderFilter();
    }

    public void clearConfigBinding() {
        if (boundInput != null) {
            boundInput.getData().eventSource().unregister(data);
            boundInput = null;
        }
    }

    public Pp2mpOutputData getData() {
        return data;
    }

    @Override
    public Pp2mpProviderFilterData getProviderFilter() {
        return providerFilter;
    }

    public Pp2mpOutputLogic getLogic() {
        return logic;
    }

    public ReceiveInventory getReceiveInventory() {
        return receiveInventory;
    }
}
