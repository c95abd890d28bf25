/*
 * Base part for ports with a filter and an upgrade slot. Changes to the 18 filter markers and to
 * the one-slot upgrade inventory both run onFilterChanged, which marks the host for save and
 * update and alerts the manager. Neighbor changes and main node state changes also alert the
 * manager through onAdjacentTargetChanged. Markers and upgrades are stored under their own NBT
 * tags. Upgrades are added to the drops when the part is broken and are exposed as the upgrades
 * sub-inventory.
 */
package org.evbevex.part.unit.port.base;

import appeng.api.inventories.ISegmentedInventory;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGridNodeListener;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.definitions.AEItems;
import appeng.util.ConfigInventory;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.general.Pp2mpGridService;

public abstract class Pp2mpUnitIoTypePortPart extends Pp2mpUnitPortPart implements IUpgradeableObject {
    /**
     * There are 18 marker slots accepting every registered key type, with overstacking off. Any
     * change runs onFilterChanged.
     */
    protected final ConfigInventory filterMarkers = ConfigInventory.configTypes(18)
            .supportedTypes(Set.copyOf(AEKeyTypes.getAll()))
            .changeListener(this::onFilterChanged)
            .allowOverstacking(false)
            .build();
    private final IUpgradeInventory upgrades;

    public Pp2mpUnitIoTypePortPart(IPartItem<?> partItem, UnitPortType type, Pp2mpUnitPortPartModel models) {
        super(partItem, type, models);
        // There is one upgrade slot. Its changes go through upgradesChanged into onFilterChanged,
        // so adding or removing an inverter card alerts the manager.
        this.upgrades = UpgradeInventories.forMachine(partItem.asItem(), 1, this::onUpgradesChanged);
    }

    protected boolean allowsFilter(AEKey what) {
        boolean markerMatches = false;
        for (int slot = 0; slot < this.filterMarkers.size(); slot++) {
            AEKey marker = this.filterMarkers.getKey(slot);
            if (what.equals(marker)) {
                markerMatches = true;
                break;
            }
        }
        boolean inverted = this.upgrades.isInstalled(AEItems.INVERTER_CARD);
        // With no markers, everything passes whether or not an inverter is installed. Otherwise
        // the result is whether inverted differs from markerMatches. For example, with markers
        // {iron} and an inverter: iron gives true != true, which is false; gold gives true !=
        // false, which is true.
        return this.filterMarkers.isEmpty() || inverted != markerMatches;
    }

    public void upgradesChanged() {
        onFilterChanged();
    }

    private void onUpgradesChanged() {
        upgradesChanged();
    }

    protected void onFilterChanged() {
        getHost().markForSave();
        getHost().markForUpdate();
        alertManager();
    }

    protected void onAdjacentTargetChanged() {
        alertManager();
    }

    /**
     * This hook does nothing here. removeFromWorld calls it before the superclass teardown, so
     * subclasses can release their target first.
     */
    protected void clearAdjacentTarget() {
    }

    @Override
    public void removeFromWorld() {
        clearAdjacentTarget();
        super.removeFromWorld();
    }

    @Override
    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
        onAdjacentTargetChanged();
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        onAdjacentTargetChanged();
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.filterMarkers.writeToChildTag(data, "FilterMarkers", registries);
        this.upgrades.writeToNBT(data, "Upgrades", registries);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        this.filterMarkers.readFromChildTag(data, "FilterMarkers", registries);
        this.upgrades.readFromNBT(data, "Upgrades", registries);
        // If the main node is already on a grid when data is read, the grid service is told its
        // topology changed. With no grid, nothing is sent.
        var grid = super.getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        // Each non-empty upgrade stack is added as a copy, not as the inventory's own stack.
        for (ItemStack stack : this.upgrades) {
            if (!stack.isEmpty()) {
                drops.add(stack.copy());
            }
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        this.upgrades.clear();
    }

    @Override
    public InternalInventory getSubInventory(ResourceLocation id) {
        // The upgrades are returned for the standard upgrades id; any other id is handled by the
        // superclass.
        if (ISegmentedInventory.UPGRADES.equals(id)) {
            return this.upgrades;
        }
        return super.getSubInventory(id);
    }

    public ConfigInventory getFilterMarkers() {
        return this.filterMarkers;
    }

    public IUpgradeInventory getUpgrades() {
        return this.upgrades;
    }
}
