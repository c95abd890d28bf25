/*
 * Output end of a P2P-style tunnel that owns a settings data object and an intake logic object and
 * wires both into the grid. The data is built first because the logic is given its buffer. The
 * data reports changes back through two callbacks, which save, sync and wake the part. Tunnel,
 * network, node-state and neighbour events tell the logic that its source changed, and all of
 * these except the neighbour event also tell the grid service that the topology changed. A
 * registered ticker drives the logic on the grid's tick schedule, and wake alerts it to run soon.
 */
package org.evbevex.part.resource_intake;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.AEBasePart;
import appeng.parts.p2p.P2PTunnelPart;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.evbevex.core.screen.Route;
import org.evbevex.part.Pp2mpPart;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterData;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterHost;
import org.evbevex.registry.ItemRegistry;
import org.jspecify.annotations.Nullable;

public final class Pp2mpResourceIntakePart extends P2PTunnelPart<Pp2mpResourceIntakePart> implements Pp2mpPart,
        Pp2mpProviderFilterHost {
    private final Pp2mpResourceIntakeData data;
    private final Pp2mpResourceIntakeLogic logic;

    public Pp2mpResourceIntakePart(IPartItem<?> partItem) {
        super(partItem);
        // Replaces the main node's flags with none.
        getMainNode().setFlags();
        // Built before the logic, because the logic constructor takes the data's buffer.
        this.data = new Pp2mpResourceIntakeData(partItem.asItem(), this::markForSaveAndUpdate,
                this::onProviderFilterChanged);
        this.logic = new Pp2mpResourceIntakeLogic(this, data.getBuffer());
        getMainNode().addService(IGridTickable.class, new Pp2mpResourceIntakeTicker(this));
    }

    @Override
    public boolean isOutput() {
        // Every instance reports itself as an output end of the tunnel.
        return true;
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) {
            MenuOpener.open(Pp2mpResourceIntakeMenu.TYPE, player, MenuLocators.forPart(this));
        }
        return true;
    }

    @Override
    public boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) {
        // Off-hand use, and any held item that is not a memory card, returns false and leaves the
        // interaction unhandled here.
        if (hand == InteractionHand.OFF_HAND
                || !(heldItem.getItem() instanceof IMemoryCard memoryCard)) {
            return false;
        }

        // On the client, or in alternate-use mode, the interaction is consumed without importing
        // anything.
        if (isClientSide() || InteractionUtil.isInAlternateUseMode(player)) {
            return true;
        }

        var storedType = heldItem.get(AEComponents.EXPORTED_P2P_TYPE);
        var storedFrequency = heldItem.get(AEComponents.EXPORTED_P2P_FREQUENCY);
        // Only settings exported from the input tunnel item with a nonzero frequency are accepted.
        // Anything else, including a missing frequency, reports an invalid machine.
        if (storedType != ItemRegistry.PP2MP_INPUT.get() || storedFrequency == null || storedFrequency == 0) {
            memoryCard.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
            return true;
        }

        // After the import, the tunnel config hook refreshes the logic and the grid service, and
        // only then is the part saved and synced.
        importSettings(SettingsFrom.MEMORY_CARD, heldItem.getComponents(), player);
        onTunnelConfigChange();
        markForSaveAndUpdate();
        memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
        return true;
    }

    @Override
    public IPartModel getStaticModels() {
        return Pp2mpResourceIntakeModel.MODELS.getModel(isPowered(), isActive());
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
    public MenuType<?> getProviderFilterParentMenu() {
        return Pp2mpResourceIntakeMenu.TYPE;
    }

    @Override
    public @Nullable Route getProviderFilterParentRoute() {
        return null;
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        // Drops include the provider filter's items in addition to the base part's drops.
        data.getProviderFilter().addDrops(drops);
    }

    @Override
    public void clearContent() {
        super.clearContent();
        data.getProviderFilter().upgrades().clear();
    }

    @Override
    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        // The base tunnel state is read and written before the data, in the same order for NBT and
        // for the stream.
        super.readFromNBT(tag, registries);
        data.readFromNBT(tag, registries);
    }

    @Override
    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeToNBT(tag, registries);
        data.writeToNBT(tag, registries);
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf buffer) {
        super.writeToStream(buffer);
        data.writeToStream(buffer);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf buffer) {
        boolean changed = super.readFromStream(buffer);
        // The data read sits first in the expression, so its bytes are consumed even when the base
        // part already reported a change. A change in either one makes the result true.
        return data.readFromStream(buffer) || changed;
    }

    @Override
    public void onTunnelConfigChange() {
        super.onTunnelConfigChange();
        invalidateProviderConfig();
        logic.onSourceChanged();
    }

    @Override
    public void onTunnelNetworkChange() {
        super.onTunnelNetworkChange();
        invalidateProviderConfig();
        logic.onSourceChanged();
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        invalidateProviderConfig();
        logic.onSourceChanged();
    }

    @Override
    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
        super.onNeighborChanged(level, pos, neighbor);
        // A neighbour change reaches the logic but not the grid service, unlike the three hooks
        // above.
        logic.onSourceChanged();
    }

    @Override
    public void removeFromWorld() {
        // The logic's target is cleared while the part is still in the world.
        logic.clearTarget();
        super.removeFromWorld();
    }

    public void wake() {
        var grid = getMainNode().getGrid();
        var node = getMainNode().getNode();
        // Both the grid and the node are null-checked, and without a grid the wake is skipped.
        if (grid != null && node != null) {
            grid.getTickManager().alertDevice(node);
        }
    }

    public void markForSaveAndUpdate() {
        // The host may be absent, and then only the wake step runs.
        if (getHost() != null) {
            getHost().markForSave();
            getHost().markForUpdate();
        }
        wake();
    }

    private void onProviderFilterChanged() {
        // The logic field stays null until the constructor assigns it, so a callback from the data
        // before then skips this step.
        if (logic != null) logic.onProviderFilterChanged();
        markForSaveAndUpdate();
        var grid = grid();
        if (grid != null) {
            // Tells the grid service that an intake's configuration changed, separately from the
            // topology signal used by the lifecycle hooks.
            Pp2mpGridService.get(grid).resourceIntakeConfigChanged();
        }
    }

    private void invalidateProviderConfig() {
        var grid = grid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    public Pp2mpResourceIntakeData getData() {
        return data;
    }

    public Pp2mpResourceIntakeLogic getLogic() {
        return logic;
    }
}
