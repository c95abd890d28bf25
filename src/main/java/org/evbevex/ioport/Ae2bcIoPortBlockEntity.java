/*
 * A grid-ticked AE2 machine that empties storage cells into the network (EMPTY operation mode) or
 * fills them from it, then moves finished cells from six input slots to six output slots or out
 * through IoPortTransfer. Config, upgrade, inventory and redstone changes all call updateTask,
 * which wakes or sleeps the node by hasWork. Each tick walks the input slots round-robin from
 * cellCursor, spending an operation budget scaled by speed cards and a shared cap of 256 key
 * visits. Every extracted amount is held in pendingTransfer until a target or the source accepts
 * it, and it is retried before any new work. The pending stack is saved with the block, dropped as
 * items, or kept on the dismantled item.
 */
package org.evbevex.ioport;

import appeng.api.config.Actionable;
import appeng.api.config.FullnessMode;
import appeng.api.config.OperationMode;
import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.inventories.ISegmentedInventory;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.StorageHelper;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.StorageCell;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.AECableType;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.blockentity.grid.AENetworkedInvBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.core.settings.TickRates;
import appeng.me.helpers.MachineSource;
import appeng.util.SettingsFrom;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.CombinedInternalInventory;
import appeng.util.inv.FilteredInternalInventory;
import appeng.util.inv.filter.AEItemFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.evbevex.common.Utils;
import org.evbevex.core.dispatch.WorkBudget;
import org.evbevex.registry.BlockRegistry;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public final class Ae2bcIoPortBlockEntity extends AENetworkedInvBlockEntity
        implements IUpgradeableObject, IConfigurableObject, IGridTickable {
    /**
     * Six slots each for input and output cells; it also sizes keyCursors, so each input slot
     * keeps its own scan position.
     */
    public static final int CELL_SLOTS = 6;

    private static final int UPGRADE_SLOTS = 5;
    /**
     * Visit cap shared by all cells in one tick: entering a key uses one visit, and each further
     * insert of the same key uses another.
     */
    private static final int MAX_VISITS = 256;
    /**
     * Age in ticks after which the network key snapshot is rebuilt even when nothing else asked
     * for it.
     */
    private static final int SNAPSHOT_MAX_AGE = 200;

    private final AppEngInternalInventory inputCells = new AppEngInternalInventory(this, CELL_SLOTS);
    private final AppEngInternalInventory outputCells = new AppEngInternalInventory(this, CELL_SLOTS);
    /**
     * Inputs and outputs together, exposed as the CELLS sub-inventory and through
     * getInternalInventory.
     */
    private final InternalInventory cells = new CombinedInternalInventory(inputCells, outputCells);
    private final InternalInventory input = new FilteredInternalInventory(inputCells, AEItemFilters.INSERT_ONLY);
    /**
     * Side faces can extract finished cells from the outputs and insert new cells into the inputs;
     * top and bottom get only the insert-only input view.
     */
    private final InternalInventory sideInventory = new CombinedInternalInventory(
            new FilteredInternalInventory(outputCells, AEItemFilters.EXTRACT_ONLY),
            input);

    private final IConfigManager config;
    private final IUpgradeInventory upgrades;
    private final IActionSource source = new MachineSource(this);
    /**
     * Decides where finished cells go: its mode goes to IoPortTransfer.move and the whole value to
     * insertExternal.
     */
    private IoPortTransferData transferData = IoPortTransferData.DEFAULT;
    /**
     * Client copy of the online flag, read from the update stream; isActive falls back to it when
     * there is no server level.
     */
    private boolean active;
    /**
     * An amount already extracted from its source and not yet accepted anywhere. While it is
     * non-null, hasWork stays true and tick retries it before any new work.
     */
    private @Nullable GenericStack pendingTransfer;
    /**
     * Input slot whose cell is the target of the pending stack, or -1 when the target is the
     * network.
     */
    private int pendingCell = -1;
    private boolean transferring;
    /**
     * Network keys with positive amounts, used only in fill mode. tick rebuilds it when the grid
     * changes, refreshNetworkKeys is set, or snapshotAge reaches the limit.
     */
    private List<AEKey> networkKeys = List.of();
    private @Nullable IGrid snapshotGrid;
    private int snapshotAge;
    private boolean refreshNetworkKeys = true;
    /**
     * Per input slot, the key-list index where the next scan resumes.
     */
    private final int[] keyCursors = new int[CELL_SLOTS];
    /**
     * Slot where the next tick starts, so a cell that uses up the budget doesn't keep later slots
     * waiting.
     */
    private int cellCursor;

    public Ae2bcIoPortBlockEntity(BlockPos pos, BlockState state) {
        super(BlockRegistry.IO_PORT_ENTITY.get(), pos, state);
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).addService(IGridTickable.class, this);
        config = IConfigManager.builder(this::onConfigChanged)
                .registerSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE)
                .registerSetting(Settings.FULLNESS_MODE, FullnessMode.EMPTY)
                .registerSetting(Settings.OPERATION_MODE, OperationMode.EMPTY)
                .build();
        // Upgrade changes go through the same onConfigChanged path as settings, so adding a speed
        // or redstone card re-evaluates ticking at once.
        upgrades = UpgradeInventories.forMachine(BlockRegistry.IO_PORT.get(), UPGRADE_SLOTS, this::onConfigChanged);
    }

    public void setTransferData(IoPortTransferData transferData) {
        // Only a real change saves and re-evaluates.
        if (!this.transferData.equals(transferData)) {
            this.transferData = transferData;
            onConfigChanged();
        }
    }

    private void onConfigChanged() {
        // Cached keys are dropped first, so the next tick can't scan with a snapshot taken under
        // the old settings.
        clearCandidates();
        saveChanges();
        updateTask();
    }

    private void updateTask() {
        // Nothing happens when the node has no grid; otherwise hasWork picks between waking and
        // sleeping.
        getMainNode().ifPresent((grid, node) -> {
            if (hasWork()) {
                grid.getTickManager().wakeDevice(node);
            } else {
                grid.getTickManager().sleepDevice(node);
            }
        });
    }

    public void updateRedstoneState() {
        updateTask();
    }

    private boolean hasWork() {
        // For example, with only output slots filled and nothing pending, there is no work and the
        // node sleeps.
        return (pendingTransfer != null || !inputCells.isEmpty()) && isEnabled();
    }

    private boolean isEnabled() {
        if (!upgrades.isInstalled(AEItems.REDSTONE_CARD)) {
            return true;
        }
        var mode = config.getSetting(Settings.REDSTONE_CONTROLLED);
        if (mode == RedstoneMode.IGNORE) {
            return true;
        }
        var currentLevel = getLevel();
        var signal = currentLevel != null && currentLevel.hasNeighborSignal(getBlockPos());
        // With HIGH_SIGNAL the port runs only while powered; any other mode except IGNORE runs
        // only while unpowered.
        return mode == RedstoneMode.HIGH_SIGNAL == signal;
    }

    public boolean isActive() {
        var currentLevel = getLevel();
        // On the server this is the node's online state; on the client, or with no level, it is
        // the streamed flag.
        return currentLevel != null && !currentLevel.isClientSide() ? getMainNode().isOnline() : active;
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        clearCandidates();
        // Every state change drops the key snapshots, but GRID_BOOT skips the client update.
        if (reason != IGridNodeListener.State.GRID_BOOT) {
            markForUpdate();
        }
        updateTask();
    }

    public IConfigManager getConfigManager() {
        return config;
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    public InternalInventory getInternalInventory() {
        return cells;
    }

    @Override
    public @Nullable InternalInventory getSubInventory(ResourceLocation id) {
        if (id.equals(ISegmentedInventory.UPGRADES)) {
            return upgrades;
        }
        if (id.equals(ISegmentedInventory.CELLS)) {
            return cells;
        }
        return super.getSubInventory(id);
    }

    @Override
    protected InternalInventory getExposedInventoryForSide(Direction side) {
        // Top and bottom follow the block's orientation, not world up and down.
        return side == getTop() || side == getTop().getOpposite() ? input : sideInventory;
    }

    @Override
    public void onChangeInventory(AppEngInternalInventory inventory, int slot) {
        if (inventory == inputCells) {
            // Once all inputs are empty, all cursors and snapshots are reset; otherwise only the
            // changed slot restarts its scan, and a fresh network snapshot is requested.
            if (inputCells.isEmpty()) {
                clearCandidates();
            } else {
                keyCursors[slot] = 0;
                refreshNetworkKeys = true;
            }
        }
        updateTask();
    }

    @Override
    public AECableType getCableConnectionType(Direction side) {
        return AECableType.SMART;
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Starts asleep when there is no work; the maximum rate is at least 1 even if the
        // configured IOPort maximum is lower.
        return new TickingRequest(1, Math.max(1, TickRates.IOPort.getMax()), !hasWork(), 1);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        // Guards against re-entry while a transfer triggers inventory callbacks
        if (transferring) {
            return TickRateModulation.IDLE;
        }
        transferring = true;
        try {
            return tick(ticksSinceLastCall);
        } finally {
            transferring = false;
        }
    }

    private TickRateModulation tick(int ticksSinceLastCall) {
        if (!hasWork()) {
            clearCandidates();
            return TickRateModulation.SLEEP;
        }

        IGrid grid = getMainNode().getGrid();
        // An offline node keeps polling at IDLE rather than sleeping, because hasWork is still
        // true.
        if (!getMainNode().isActive() || grid == null) {
            return TickRateModulation.IDLE;
        }

        // Stacks left over from an interrupted transfer are delivered before any new work
        if (pendingTransfer != null) {
            boolean recovered = retryPendingTransfer(grid);
            // No new cell work runs this tick: SLEEP once nothing is left, URGENT if part of the
            // pending amount got through, IDLE otherwise.
            return !hasWork() ? TickRateModulation.SLEEP
                    : recovered ? TickRateModulation.URGENT : TickRateModulation.IDLE;
        }

        // EMPTY moves cell contents into the network; any other mode fills cells and needs the
        // network's cached inventory.
        boolean empty = config.getSetting(Settings.OPERATION_MODE) == OperationMode.EMPTY;
        // Elapsed ticks are added in long arithmetic and capped at 200, so the age can't overflow;
        // negative deltas add nothing.
        snapshotAge = (int) Math.min(SNAPSHOT_MAX_AGE, (long) snapshotAge + Math.max(0, ticksSinceLastCall));
        KeyCounter networkInventory = empty ? null : grid.getStorageService().getCachedInventory();
        if (networkInventory != null
                && (snapshotGrid != grid || refreshNetworkKeys || snapshotAge >= SNAPSHOT_MAX_AGE)) {
            networkKeys = keys(networkInventory);
            snapshotGrid = grid;
            snapshotAge = 0;
            refreshNetworkKeys = false;
        }

        long budget = getOperationBudget();
        WorkBudget visits = new WorkBudget(MAX_VISITS);
        boolean progressed = false;
        int start = cellCursor;
        // Each of the six slots is tried at most once, starting at cellCursor. The cursor moves
        // past a slot before the slot is handled, so with a start of 4 the order is 4, 5, 0, 1, 2,
        // 3, and a break leaves the next tick starting right after the last slot touched.
        for (int offset = 0; offset < CELL_SLOTS; offset++) {
            int slot = (start + offset) % CELL_SLOTS;
            cellCursor = (slot + 1) % CELL_SLOTS;
            var stack = inputCells.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // A stack that isn't a recognised cell is moved straight on without any transfer.
            var cell = StorageCells.getCellInventory(stack, null);
            if (cell == null) {
                progressed |= moveCell(slot);
                continue;
            }

            TransferResult result = transferContents(grid, cell, slot, budget, visits, networkInventory);
            long remaining = result.remainingOperations();
            // Progress means the transfer spent budget.
            if (remaining != budget) {
                progressed = true;
            }
            budget = remaining;
            // A stuck pending stack ends the tick, so the next tick retries it before anything
            // else.
            if (pendingTransfer != null) {
                break;
            }
            // A cell moves on only when this call reached the end of its key list, budget is left,
            // and the fullness mode matches; HALF accepts any scanned cell.
            if (budget > 0 && result.completedScan() && matchesFullnessMode(cell)) {
                progressed |= moveCell(slot);
            }
            if (budget <= 0 || visits.remaining() == 0) {
                break;
            }
        }

        if (!hasWork()) {
            clearCandidates();
            return TickRateModulation.SLEEP;
        }
        return progressed ? TickRateModulation.URGENT : TickRateModulation.IDLE;
    }

    long getOperationBudget() {
        // 2048 operations, doubled per speed card; three cards give 2048 << 3 = 16384.
        return 2048L << upgrades.getInstalledUpgrades(AEItems.SPEED_CARD);
    }

    boolean matchesFullnessMode(StorageCell cell) {
        return switch (config.getSetting(Settings.FULLNESS_MODE)) {
            case HALF -> true;
            case EMPTY -> cell.getStatus() == CellState.EMPTY;
            case FULL -> cell.getStatus() == CellState.FULL;
        };
    }

    private TransferResult transferContents(
            IGrid grid,
            StorageCell cell,
            int slot,
            long budget,
            WorkBudget visits,
            @Nullable KeyCounter networkInventory
    ) {
        boolean empty = networkInventory == null;
        MEStorage network = grid.getStorageService().getInventory();
        // In empty mode the cell is the source and the network the target; in fill mode they swap.
        MEStorage source = empty ? cell : network;
        MEStorage target = empty ? network : cell;
        KeyCounter available = networkInventory == null ? cell.getAvailableStacks() : networkInventory;
        List<AEKey> keys = empty ? keys(available) : networkKeys;
        // floorMod keeps a saved cursor in range after the list shrinks; a cursor of 7 with 5 keys
        // resumes at 2.
        int start = keys.isEmpty() ? 0 : Math.floorMod(keyCursors[slot], keys.size());
        int visited = 0;
        // An empty list counts as a completed scan, so an empty cell in empty mode, or any cell
        // when the network has nothing, can still be moved.
        boolean completedScan = keys.isEmpty();
        boolean changed = false;
        try {
            while (visited < keys.size() && budget > 0 && visits.tryUse()) {
                int index = (start + visited++) % keys.size();
                keyCursors[slot] = (index + 1) % keys.size();
                // Reaching the last index completes the scan, and in fill mode asks for a fresh
                // snapshot next tick.
                if (index + 1 == keys.size()) {
                    completedScan = true;
                    if (!empty) {
                        refreshNetworkKeys = true;
                    }
                }
                AEKey key = keys.get(index);
                long remaining = available.get(key);
                while (budget > 0 && remaining > 0) {
                    // The request is limited by the remaining budget in units, budget times the
                    // key's amount per operation, saturating instead of overflowing.
                    long requested = Math.min(remaining,
                            Utils.saturatingMultiply(budget, Math.max(1L, key.getAmountPerOperation())));
                    // A simulated powered insert finds how much the target will take, so no more
                    // than that is extracted.
                    long possible = StorageHelper.poweredInsert(
                            grid.getEnergyService(), target, key, requested, this.source, Actionable.SIMULATE);
                    if (possible <= 0) {
                        break;
                    }
                    long extracted = source.extract(key, possible, Actionable.MODULATE, this.source);
                    if (extracted <= 0) {
                        break;
                    }
                    changed = true;
                    // Track the extracted amount so it survives a failed insert
                    pendingCell = empty ? -1 : slot;
                    pendingTransfer = new GenericStack(key, extracted);
                    // Clamping to 0..extracted stops a target that reports more than it was
                    // offered from distorting the pending amount.
                    long inserted = Math.clamp(StorageHelper.poweredInsert(
                            grid.getEnergyService(), target, key, extracted, this.source),
                            0,
                            extracted);
                    reducePending(inserted);
                    if (pendingTransfer != null) {
                        // Whatever the target refused goes back to the source at once; only what
                        // the source also refuses stays pending.
                        reducePending(source.insert(key, pendingTransfer.amount(), Actionable.MODULATE, this.source));
                    }
                    if (inserted <= 0) {
                        break;
                    }
                    budget -= Utils.operationsFor(inserted, Math.max(1L, key.getAmountPerOperation()));
                    remaining -= inserted;
                    // A pending leftover, an exhausted key or budget, or no visit left ends this
                    // key.
                    if (pendingTransfer != null || remaining <= 0 || budget <= 0 || !visits.tryUse()) {
                        break;
                    }
                }
                if (pendingTransfer != null) {
                    break;
                }
            }
            // In fill mode, an empty list or one fully walked in this call triggers a rebuild on
            // the next tick.
            if (!empty && (keys.isEmpty() || visited == keys.size())) {
                refreshNetworkKeys = true;
            }
            return new TransferResult(budget, completedScan);
        } finally {
            // The cell is persisted and the block saved only if something was extracted, even when
            // the loop throws.
            if (changed) {
                cell.persist();
                saveChanges();
            }
        }
    }

    private boolean retryPendingTransfer(IGrid grid) {
        GenericStack pending = pendingTransfer;
        if (pending == null) {
            return false;
        }
        MEStorage network = grid.getStorageService().getInventory();
        StorageCell cell = pendingCell < 0
                ? null
                : StorageCells.getCellInventory(inputCells.getStackInSlot(pendingCell), null);
        // One retry is limited to a full tick's operation budget worth of the pending key.
        long requested = Math.min(pending.amount(),
                Utils.saturatingMultiply(getOperationBudget(), Math.max(1L, pending.what().getAmountPerOperation())));
        try {
            // With -1 the network is the target; in fill mode the cell gets it if its slot still
            // holds a cell, and otherwise this step is skipped.
            if (pendingCell < 0 || cell != null) {
                MEStorage target = cell == null ? network : cell;
                reducePending(StorageHelper.poweredInsert(
                        grid.getEnergyService(), target, pending.what(), requested, source));
            }
            // In fill mode whatever the cell doesn't take goes back to the network, its original
            // source.
            if (pendingCell >= 0 && pendingTransfer != null) {
                reducePending(network.insert(pending.what(), pendingTransfer.amount(), Actionable.MODULATE, source));
            }
        } finally {
            // Saving happens only when the pending stack changed.
            if (pendingTransfer != pending) {
                if (cell != null) {
                    cell.persist();
                }
                saveChanges();
            }
        }
        // Any accepted amount counts as progress, not only a complete delivery.
        return pendingTransfer == null || pendingTransfer.amount() < pending.amount();
    }

    private void reducePending(long accepted) {
        GenericStack pending = pendingTransfer;
        if (pending == null || accepted <= 0) {
            return;
        }
        // Pending 100 with 30 accepted leaves 70; with 150 accepted, the clamp makes it 100 and
        // the stack becomes null.
        long remaining = pending.amount() - Math.clamp(accepted, 0, pending.amount());
        pendingTransfer = remaining == 0 ? null : new GenericStack(pending.what(), remaining);
    }

    private static List<AEKey> keys(KeyCounter available) {
        List<AEKey> keys = new ArrayList<>(available.size());
        for (var entry : available) {
            // Entries with zero or negative amounts are skipped, so every listed key has something
            // to move.
            if (entry.getLongValue() > 0) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    private void clearCandidates() {
        networkKeys = List.of();
        snapshotGrid = null;
        snapshotAge = 0;
        // refreshNetworkKeys forces a rebuild on the next fill tick even though snapshotGrid is
        // already null.
        refreshNetworkKeys = true;
        Arrays.fill(keyCursors, 0);
    }

    boolean moveCell(int slot) {
        // A cell whose slot is still owed a pending stack stays put, so the retry can still find
        // it there.
        if (pendingTransfer != null && pendingCell == slot) {
            return false;
        }
        return IoPortTransfer.move(inputCells, slot, outputCells, transferData.mode(), this::insertExternal);
    }

    private ItemStack insertExternal(ItemStack stack) {
        var currentLevel = getLevel();
        // On the client or without a level, the stack is handed back unchanged.
        return currentLevel == null || currentLevel.isClientSide()
                ? stack
                : IoPortTransfer.insertExternal(currentLevel, getBlockPos(), getOrientation(), transferData, stack);
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        config.writeToNBT(tag, registries);
        upgrades.writeToNBT(tag, "upgrades", registries);
        transferData.save(tag);
        // Pending keys are removed when there is nothing pending, so a reused tag carries no stale
        // transfer.
        if (pendingTransfer != null) {
            tag.put("pendingTransfer", GenericStack.writeTag(registries, pendingTransfer));
            tag.putInt("pendingCell", pendingCell);
        } else {
            tag.remove("pendingTransfer");
            tag.remove("pendingCell");
        }
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        config.readFromNBT(tag, registries);
        upgrades.readFromNBT(tag, "upgrades", registries);
        transferData = IoPortTransferData.load(tag);
        pendingTransfer = GenericStack.readTag(registries, tag.getCompound("pendingTransfer"));
        // A non-positive amount is discarded, and pendingCell is clamped to -1..5 so a bad index
        // can't reach outside the slots.
        if (pendingTransfer != null && pendingTransfer.amount() <= 0) {
            pendingTransfer = null;
        }
        pendingCell = Math.clamp(tag.getInt("pendingCell"), -1, CELL_SLOTS - 1);
        // Snapshots and cursors are never saved, so they start fresh after loading.
        clearCandidates();
    }

    @Override
    protected void writeToStream(RegistryFriendlyByteBuf buffer) {
        super.writeToStream(buffer);
        buffer.writeBoolean(isActive());
    }

    @Override
    protected boolean readFromStream(RegistryFriendlyByteBuf buffer) {
        boolean changed = super.readFromStream(buffer);
        boolean nextActive = buffer.readBoolean();
        // Only a real change in the flag counts as changed, together with whatever the base class
        // reports.
        changed |= nextActive != active;
        active = nextActive;
        return changed;
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        for (var upgrade : upgrades) {
            drops.add(upgrade);
        }
        // Only item keys can become drops; other key types are handled in exportSettings.
        if (pendingTransfer != null && pendingTransfer.what() instanceof AEItemKey) {
            pendingTransfer.what().addDrops(pendingTransfer.amount(), drops, level, pos);
        }
    }

    @Override
    public void exportSettings(@NonNull SettingsFrom mode, DataComponentMap.@NonNull Builder builder,
            @Nullable Player player) {
        super.exportSettings(mode, builder, player);
        var currentLevel = getLevel();
        // Non-item pending stacks cannot be dropped, so they are kept on the dismantled item
        if (mode == SettingsFrom.DISMANTLE_ITEM && pendingTransfer != null
                && !(pendingTransfer.what() instanceof AEItemKey)
                && currentLevel != null) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", BlockRegistry.IO_PORT_ENTITY.getId().toString());
            tag.put("pendingTransfer", GenericStack.writeTag(currentLevel.registryAccess(), pendingTransfer));
            tag.putInt("pendingCell", pendingCell);
            builder.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        upgrades.clear();
        // Clearing discards the pending amount along with the upgrades and the cached scan state.
        pendingTransfer = null;
        clearCandidates();
    }

    public IoPortTransferData getTransferData() {
        return transferData;
    }

    private record TransferResult(long remainingOperations, boolean completedScan) {
    }
}
