/*
 * Supplies keys to the neighbouring block on behalf of the bound manager. Transfer plans go
 * through providerTarget, which reads the filter through getEffectiveProviderFilter and asks
 * canProvide before providing. While providerSync is on, the filter follows the manager's filter;
 * while it is off, the filter is edited locally. Filter changes mark the host for save and update
 * and alert the manager. providerSync is saved to NBT and written to the client stream.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.AEBasePart;

import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import org.evbevex.core.dispatch.ResourceTransferPlan;
import org.evbevex.core.dispatch.WorkBudget;
import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.Pp2mpProviderTarget;
import org.evbevex.part.general.Pp2mpSendTarget;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterData;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterHost;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitIoTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;

public final class Pp2mpUnitProviderPortPart
        extends Pp2mpUnitIoTypePortPart
        implements Pp2mpProviderFilterHost {
    private static final String PROVIDER_SYNC = "ProviderSync";

    private final Pp2mpAdjacentTarget adjacentTarget;
    private final Pp2mpSendTarget sendTarget;
    private final Pp2mpProviderTarget providerTarget;
    private final Pp2mpProviderFilterData providerFilter;
    /**
     * Defaults to true, so a new port follows the manager's filter.
     */
    private boolean providerSync = true;
    /**
     * Set while NBT loads so the filter and upgrade callbacks triggered by reading do not run
     * change handling.
     */
    private boolean loadingFilter;

    public Pp2mpUnitProviderPortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.PROVIDER, Pp2mpUnitPortPartModel.MODEL_PROVIDER);
        // The filter is built from the port's own markers and upgrades, and saveProviderFilter
        // runs whenever it changes.
        providerFilter = new Pp2mpProviderFilterData(
                getFilterMarkers(),
                getUpgrades(),
                this::saveProviderFilter);
        adjacentTarget = Pp2mpAdjacentTarget.forPart(this);
        sendTarget = new Pp2mpSendTarget(adjacentTarget, this::alertManager);
        providerTarget = new Pp2mpProviderTarget(
                sendTarget,
                this::getEffectiveProviderFilter,
                this::canProvide,
                actionSource,
                this::alertManager);
    }

    @Override
    protected void openMenu(Player player) {
        if (!isClientSide()) {
            MenuOpener.open(Pp2mpProviderFilterMenu.TYPE, player, MenuLocators.forPart(this));
        }
    }

    public ResourceTransferPlan planProvider(
            AEKey key,
            long amount,
            WorkBudget budget) {
        return providerTarget.plan(key, amount, budget);
    }

    /**
     * Checks the manager's general operational state, not the task state the other ports use.
     */
    private boolean canProvide() {
        var manager = findManager();
        return manager != null && isBoundTo(manager)
                && manager.getLogic().isOperational();
    }

    @Override
    public AEBasePart getProviderFilterPart() {
        return this;
    }

    @Override
    public boolean isProviderFilterSynced() {
        return providerSync;
    }

    @Override
    public Consumer<Boolean> getProviderFilterSyncSetter() {
        return this::setProviderSync;
    }

    @Override
    public Pp2mpProviderFilterData getEffectiveProviderFilter() {
        // On the server with a grid, grid configurations are refreshed before the local filter is
        // returned; on the client, or without a grid, the data is returned as is.
        var grid = grid();
        if (!isClientSide() && grid != null) {
            Pp2mpGridService.get(grid).refreshConfigurations();
        }
        return providerFilter;
    }

    public void applyProviderFilter(Pp2mpProviderFilterData source) {
        // Ignored while sync is off, so local edits are kept.
        if (providerSync) {
            providerFilter.copyFrom(source);
        }
    }

    public void setProviderSync(boolean synced) {
        // Does nothing when the value is unchanged. Turning sync on copies the manager's filter at
        // once if the port is bound, and turning it off keeps the current contents. Either way the
        // change is saved.
        if (providerSync == synced) {
            return;
        }
        providerSync = synced;
        if (synced) {
            var manager = findManager();
            if (manager != null && isBoundTo(manager)) {
                applyProviderFilter(manager.getEffectiveProviderFilter());
            }
        }
        saveProviderFilter();
    }

    private void saveProviderFilter() {
        // The host can be null, for example before placement; the manager is alerted in any case.
        if (getHost() != null) {
            getHost().markForSave();
            getHost().markForUpdate();
        }
        alertManager();
    }

    @Override
    protected void onFilterChanged() {
        // Skipped during loading and before the filter exists, since the superclass can call this
        // during construction or reading.
        if (!loadingFilter && providerFilter != null) {
            providerFilter.onChanged();
        }
    }

    @Override
    public void upgradesChanged() {
        if (!loadingFilter && providerFilter != null) {
            providerFilter.onUpgradesChanged();
        }
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        providerFilter.writeLimits(data);
        data.putBoolean(PROVIDER_SYNC, providerSync);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        loadingFilter = true;
        try {
            super.readFromNBT(data, registries);
            providerFilter.readLimits(data);
            // A missing key reads as false, so such data turns sync off, unlike the default for a
            // new part.
            providerSync = data.getBoolean(PROVIDER_SYNC);
        } finally {
            loadingFilter = false;
        }
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        data.writeBoolean(providerSync);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean changed = super.readFromStream(data);
        boolean previousSync = providerSync;
        providerSync = data.readBoolean();
        // Reports a change if either the superclass data or the sync flag differs.
        return changed || previousSync != providerSync;
    }

    @Override
    protected void clearAdjacentTarget() {
        adjacentTarget.clear();
        sendTarget.clear();
    }

    @Override
    public Pp2mpProviderFilterData getProviderFilter() {
        // Returns the raw filter without the grid refresh that getEffectiveProviderFilter
        // performs.
        return providerFilter;
    }

    public boolean isProviderSync() {
        return providerSync;
    }
}
