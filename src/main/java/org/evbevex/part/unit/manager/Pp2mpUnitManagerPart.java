/*
 * A grid part that manages one unit, identified by a frequency and a unit id, and keeps that
 * unit's ports in step with shared configuration. It binds its data to the input part that
 * findInput returns for its frequency and copies that input's config. Where sync is enabled, it
 * also copies the provider filter of the resource intake on the same frequency. It then pushes
 * config to the output ports, and the provider filter to the provider ports, that the grid service
 * lists under the same frequency and unit id. Returned materials pass through a ReceiveInventory
 * wired to the logic's callbacks, and a ticker service drives that logic on grid ticks.
 */
package org.evbevex.part.unit.manager;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.util.AECableType;
import appeng.api.util.AEColor;
import appeng.client.render.cablebus.P2PTunnelFrequencyModelData;
import appeng.items.parts.ColoredPartItem;
import appeng.me.helpers.MachineSource;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.AEBasePart;
import appeng.parts.networking.CablePart;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.screen.Route;
import org.evbevex.part.InputChildrenPart;
import org.evbevex.part.Pp2mpKey;
import org.evbevex.part.Pp2mpPart;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.Pp2mpReceiveTarget;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterData;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterHost;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitProviderPortPart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.registry.component.Pp2mpUnitManagerRegistry;
import org.evbevex.storage.PendingMaterial;
import org.evbevex.storage.ReceiveInventory;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public class Pp2mpUnitManagerPart extends CablePart
        implements Pp2mpPart, InputChildrenPart, Pp2mpProviderFilterHost {
    private final Pp2mpUnitManagerData data;
    private final Pp2mpUnitManagerLogic logic;
    private final Pp2mpReceiveTarget receiveTarget;
    private final ReceiveInventory receiveInventory;
    /**
     * Zero means unset for both fields: applyPortConfig does nothing while either is zero, and
     * initializeUnitId assigns a unit id only while it is zero.
     */
    private short frequency;
    private short unitId;
    /**
     * The input whose event source currently has data registered, kept so the listener can be
     * unregistered when the input changes or the part leaves the grid.
     */
    private @Nullable Pp2mpInputPart boundInput;
    /**
     * Re-entrancy guard: while set, refreshConfigEventRegister returns at once and applyPortConfig
     * skips, so events fired during a refresh don't push half-applied config.
     */
    private boolean refreshingConfig;

    public Pp2mpUnitManagerPart(ColoredPartItem<?> partItem) {
        super(partItem);
        // The save and update callbacks call getHost() only when they run, not at construction.
        data = new Pp2mpUnitManagerData(
                partItem.asItem(), () -> getHost().markForSave(), () -> getHost().markForUpdate());
        logic = new Pp2mpUnitManagerLogic(super.getMainNode(), this);
        // Every config event from data is forwarded to the ports through applyPortConfig.
        data.eventSource().register(this::applyPortConfig);
        // Grid and frequency are read on each lookup, so a new frequency or grid changes the
        // target; any cached result is dropped by clearReceiveStorageCache.
        receiveTarget = new Pp2mpReceiveTarget(() -> getMainNode().getGrid(), this::getFrequency);
        receiveInventory = new ReceiveInventory(
                receiveTarget::findInventory,
                receiveTarget::findStrategies,
                logic::canAcceptReturned,
                logic::onReturnedInserted,
                new MachineSource(super.getMainNode()::getNode),
                    logic::alertPendingRetry,
                    logic::beginReturn,
                    logic::endReturn);
        // Registering the ticker as a grid service lets grid ticks drive logic.tick.
        super.getMainNode().addService(IGridTickable.class, new Pp2mpUnitManagerTicker(logic));
    }

    @Override
    public AEBasePart getProviderFilterPart() {
        return this;
    }

    @Override
    public Pp2mpProviderFilterData getProviderFilter() {
        return data.getProviderFilter();
    }

    @Override
    public boolean isProviderFilterSynced() {
        return data.isSyncEnabled();
    }

    @Override
    public MenuType<?> getProviderFilterParentMenu() {
        return Pp2mpUnitManagerMenu.TYPE;
    }

    @Override
    public Route getProviderFilterParentRoute() {
        return Route.RESOURCE_INTAKE;
    }

    @Override
    public Pp2mpProviderFilterData getEffectiveProviderFilter() {
        var grid = grid();
        // Only on the server with a grid does it ask the service to refresh configurations first;
        // otherwise the stored filter is returned as it is.
        if (grid != null && !isClientSide()) {
            Pp2mpGridService.get(grid).refreshConfigurations();
        }

        return data.getProviderFilter();
    }

    /**
     * Copies the resource intake's filter into the local filter when sync is on; if no intake
     * exists for this frequency, the local filter stays unchanged.
     */
    public void refreshProviderFilter() {
        if (isClientSide() || !isProviderFilterSynced()) {
            return;
        }

        var grid = grid();
        if (grid != null) {
            var resourceIntake =
                    Pp2mpGridService.get(grid).findResourceIntake(frequency);
            if (resourceIntake != null) {
                data.getProviderFilter().copyFrom(resourceIntake.getProviderFilter());
            }
        }
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        data.getProviderFilter().addDrops(drops);

        var level = getLevel();
        // Without a level only the filter drops are added; planned sends and recovery amounts need
        // a level and a position to become drops.
        if (level == null) {
            return;
        }

        for (var material : data.getPlannedSend()) {
            material.stack().what().addDrops(material.stack().amount(), drops, level, getBlockEntity().getBlockPos());
        }

        for (var recovery : List.of(data.getInputRecovery(), data.getExtractionRecovery())) {
            recovery.forEach((key, amount) -> key.addDrops(amount, drops, level, getBlockEntity().getBlockPos()));
        }
    }

    @Override
    public void clearContent() {
        // Empties the same stores that addAdditionalDrops turns into drops.
        super.clearContent();
        data.getProviderFilter().upgrades().clear();
        data.getPlannedSend().clear();
        data.getInputRecovery().clear();
        data.getExtractionRecovery().clear();
    }

    public Map<AEKeyType, ExternalStorageStrategy> findReceiveStrategies() {
        return receiveTarget.findStrategies();
    }

    public @Nullable GenericInternalInventory findReceiveInventory() {
        return receiveTarget.findInventory();
    }

    public void clearReceiveStorageCache() {
        receiveTarget.clear();
    }

    public void applyPlacerAttr(short frequency, short unitId) {
        // The frequency change goes through setFrequency with the task-state check and the
        // rebinding callback, instead of assigning the field directly.
        setFrequency(
                this,
                frequency,
                logic::hasTaskState,
                () -> this.frequency = frequency,
                this::refreshConfigEventRegister);
        // A unitId of 0 keeps the current id rather than clearing it.
        if (unitId != 0) {
            this.unitId = unitId;
        }
        if (getHost() != null) {
            getHost().markForSave();
            getHost().markForUpdate();
        }

        // The service is told about the new topology before rebinding, so the lookups in
        // refreshConfigEventRegister see this part under its new frequency and unit id.
        var grid = grid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
            refreshConfigEventRegister();
        }
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) {
            MenuOpener.open(Pp2mpUnitManagerMenu.TYPE, player, MenuLocators.forPart(this));
        }
        return true;
    }

    @Override
    public boolean onUseItemOn(
            @NonNull ItemStack heldItem,
            @NonNull Player player,
            @NonNull InteractionHand hand,
            @NonNull Vec3 pos) {
        // An empty main hand opens the menu exactly as a bare-hand use does.
        if (hand == InteractionHand.MAIN_HAND && heldItem.isEmpty()) {
            return onUseWithoutItem(player, pos);
        }

        if (heldItem.getItem() instanceof IMemoryCard memoryCard) {
            // The card is ignored in the off hand. The client only reports success, and sneaking
            // falls through to the default handling.
            if (hand == InteractionHand.OFF_HAND) {
                return false;
            }
            if (isClientSide()) {
                return true;
            }
            if (InteractionUtil.isInAlternateUseMode(player)) {
                return super.onUseItemOn(heldItem, player, hand, pos);
            }

            var storedType = heldItem.get(AEComponents.EXPORTED_P2P_TYPE);
            var storedFrequency = heldItem.get(AEComponents.EXPORTED_P2P_FREQUENCY);
            // Only cards exported from the input part or a unit manager, and carrying a frequency,
            // are accepted. Cards exported at frequency 0 have no frequency entry, so they are
            // rejected here.
            if (storedType == null
                    || storedFrequency == null
                    || (storedType != ItemRegistry.PP2MP_INPUT.get()
                            && !Pp2mpUnitManagerItem.isUnitManagerItem(storedType))) {
                memoryCard.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
                return true;
            }

            // The frequency cannot be loaded while the logic holds task state.
            if (logic.hasTaskState()) {
                player.displayClientMessage(
                        Component.translatable("message.ae2_batchcraft.load_frequency.working"), true);
                return true;
            }
            setFrequency(
                    this,
                    storedFrequency,
                    logic::hasTaskState,
                    () -> {
                        // Imported settings come first, then the stored frequency is assigned and
                        // the part is marked for save and client update.
                        super.importSettings(SettingsFrom.MEMORY_CARD, heldItem.getComponents(), player);
                        frequency = storedFrequency;
                        getHost().markForSave();
                        getHost().markForUpdate();
                        memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
                    },
                    this::refreshConfigEventRegister);
            return true;
        }

        return super.onUseItemOn(heldItem, player, hand, pos);
    }

    @Override
    public void onPlacement(Player player) {
        super.onPlacement(player);
        initializeUnitId();
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        // The receive storage cache is cleared because the grid behind it may have changed.
        // Without a grid the input binding is dropped, and once on a grid a missing unit id is
        // assigned.
        clearReceiveStorageCache();
        var grid = grid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        } else {
            clearConfigBinding();
        }
        initializeUnitId();
        logic.alertPendingRetry();
    }

    private void initializeUnitId() {
        if (unitId != 0) {
            return;
        }

        var grid = grid();
        if (grid == null) {
            return;
        }
        var gridService = Pp2mpGridService.get(grid);
        // The new id comes from the service's generator, with a rebuild hook and a check that
        // rejects ids already used by other managers on this grid.
        unitId = Pp2mpKey.newUnitId(
                gridService.getUnitIdGenerator(), gridService::rebuildIfNeeded, key -> gridService
                        .getManagerUnitIds()
                        .contains(key));
        gridService.topologyChanged();
        getHost().markForSave();
        getHost().markForUpdate();
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        // Frequency and unit id are stored as shorts beside data and its task state. readFromNBT
        // reads them back under the same keys in the same order.
        data.putShort("Frequency", frequency);
        data.putShort("UnitId", unitId);
        this.data.writeToNBT(data, registries);
        this.data.writeTaskState(data, registries);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // The cache is cleared before the frequency is replaced, since cached storage belongs to
        // the old frequency.
        clearReceiveStorageCache();
        frequency = data.getShort("Frequency");
        unitId = data.getShort("UnitId");
        this.data.readFromNBT(data, registries);
        this.data.readTaskState(data, registries);
        var grid = super.getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        data.writeShort(frequency);
        data.writeShort(unitId);
        this.data.writeToStream(data);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        var changed = super.readFromStream(data);
        var oldFrequency = frequency;
        var oldUnitId = unitId;
        frequency = data.readShort();
        unitId = data.readShort();
        var attrChanged = this.data.readFromStream(data);
        // Reports a change when the base part, data, frequency or unit id differ from before, so
        // the client redraws only when needed.
        return changed || attrChanged || oldFrequency != frequency || oldUnitId != unitId;
    }

    @Override
    public void exportSettings(@NonNull SettingsFrom mode, DataComponentMap.@NonNull Builder builder) {
        super.exportSettings(mode, builder);
        // Memory card exports always include the part item and the unit id. The frequency is
        // written only when it is non-zero.
        if (mode == SettingsFrom.MEMORY_CARD) {
            builder.set(AEComponents.EXPORTED_P2P_TYPE, getPartItem().asItem());
            builder.set(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID, unitId);
            if (frequency != 0) {
                builder.set(AEComponents.EXPORTED_P2P_FREQUENCY, frequency);
            }
        }
    }

    public void refreshConfigEventRegister() {
        // Runs only on the server. It rebinds data to the input for the current frequency when
        // that input changes, copies the input's config and refreshes the provider filter.
        if (isClientSide() || refreshingConfig) {
            return;
        }
        refreshingConfig = true;
        try {
            var input = findInput(frequency, grid());
            if (input != boundInput) {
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
        } finally {
            refreshingConfig = false;
        }
        // Called after the finally block clears refreshingConfig. Port pushes triggered inside the
        // try were skipped by the guard, so this single call sends the final config.
        applyPortConfig(data.getConfig());
    }

    private void applyPortConfig(UnitConfig config) {
        var grid = grid();
        if (refreshingConfig || grid == null || frequency == 0 || unitId == 0) {
            return;
        }
        var service = Pp2mpGridService.get(grid);
        // Only the manager the service resolves for this frequency and unit id writes to the
        // ports. A second manager with the same pair leaves them alone.
        if (service.findManager(frequency, unitId) != this) {
            return;
        }
        for (var port : service.getPorts(frequency, unitId)) {
            // Output-type ports receive the unit config, while provider ports receive the
            // manager's provider filter; other port kinds are left unchanged.
            if (port instanceof Pp2mpUnitOutputTypePortPart outputPort) {
                outputPort.getData().apply(config);
            } else if (port instanceof Pp2mpUnitProviderPortPart providerPort) {
                providerPort.applyProviderFilter(data.getProviderFilter());
            }
        }
    }

    public void clearConfigBinding() {
        if (boundInput != null) {
            boundInput.getData().eventSource().unregister(data);
            boundInput = null;
        }
    }

    @Override
    public void removeFromWorld() {
        // Unregistering before removal keeps the bound input from holding a listener on a part
        // that has left the world.
        clearConfigBinding();
        super.removeFromWorld();
    }

    @Override
    public void getBoxes(IPartCollisionHelper helper, Predicate<@Nullable Direction> filterConnections) {
        super.updateConnections();
        // A wider centre box spans 3 to 13, and narrower arms toward each connected side span 5 to
        // 11.
        super.addNonDenseBoxes(helper, direction -> direction == null && filterConnections.test(null), 3.0, 13.0);
        super.addNonDenseBoxes(
                helper,
                direction -> direction != null && filterConnections.test(direction),
                5.0,
                11.0);
    }

    @Override
    public AECableType getCableConnectionType() {
        return AECableType.COVERED;
    }

    @Override
    public boolean changeColor(AEColor newColor, Player who) {
        // Re-applying the current colour reports no change. The client only reports success, while
        // the server swaps the part item, sets the grid colour and notifies the host.
        if (newColor == getCableColor()) {
            return false;
        }
        if (isClientSide()) {
            return true;
        }
        setPartItem(Pp2mpUnitManagerItem.get(newColor));
        getMainNode().setGridColor(newColor);
        getHost().partChanged();
        getHost().markForUpdate();
        getHost().markForSave();
        return true;
    }

    @Override
    public ModelData getModelData() {
        // The low 16 bits hold the value as unsigned, and bit 16 flags active and powered. For
        // example, frequency -1 gives 0xFFFF, or 0x1FFFF when active and powered; the unit id is
        // packed the same way.
        long frequencyFlags = Short.toUnsignedLong(frequency);
        if (isActive() && isPowered()) {
            frequencyFlags |= 0x1_0000L;
        }
        long unitFlags = Short.toUnsignedLong(unitId);
        if (isActive() && isPowered()) {
            unitFlags |= 0x1_0000L;
        }
        return ModelData.builder()
                .with(P2PTunnelFrequencyModelData.FREQUENCY, frequencyFlags)
                .with(Pp2mpUnitManagerModel.PP2MP_UNIT_ID, unitFlags)
                .build();
    }

    public Pp2mpUnitManagerData getData() {
        return data;
    }

    public Pp2mpUnitManagerLogic getLogic() {
        return logic;
    }

    public ReceiveInventory getReceiveInventory() {
        return receiveInventory;
    }

    @Override
    public short getFrequency() {
        return frequency;
    }

    public short getUnitId() {
        return unitId;
    }
}
