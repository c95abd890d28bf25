/*
 * Converts item tickets inside an AE2 crafting flow, using nine rows that each pair an input
 * marker with an output marker of the same item, where the two may differ only in custom name.
 * planTask turns a pattern's inputs in FAKE_CRAFTING_CONVERTER mode into per-row ticket amounts.
 * acceptTaskInputs then records those amounts under the task id, adds them to pendingOutputAmounts
 * and places renamed output tickets into the row's output stock. The task is finished by
 * returnTaskOutputs, which hands the output tickets to a receiver, or by cancelTaskTickets, which
 * can send them back to input stock. Network storage reaches only the nine input stock slots,
 * through ConverterStorage.
 */
package org.evbevex.fake_crafting_converter;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.util.AECableType;
import appeng.blockentity.grid.AENetworkedInvBlockEntity;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.me.helpers.BlockEntityNodeListener;
import appeng.util.ConfigInventory;
import appeng.util.ConfigMenuInventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.evbevex.common.Utils;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.pattern.MaterialOutputAttr;
import org.evbevex.pattern.MaterialOutputModeResolver;
import org.evbevex.pattern.Pp2mpPatternDetails;
import org.evbevex.pattern.Pp2mpPatternSlotMapper;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.storage.ReceiveInventory;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public final class FakeCraftingConverterBlockEntity extends AENetworkedInvBlockEntity {

    /**
     * Read by getModelData, which passes the synced frequency and the client-side active flag to
     * the block model.
     */
    public static final ModelProperty<Short> FREQUENCY_PROPERTY = new ModelProperty<>();
    public static final ModelProperty<Boolean> ACTIVE_PROPERTY = new ModelProperty<>();

    /**
     * Row r uses marker slot r for its input and COLUMN_COUNT + r for its output, and the stock
     * slots use the same layout, so row 3 maps to slots 3 and 12.
     */
    public static final int COLUMN_COUNT = 9;
    public static final int MARKER_SLOT_COUNT = COLUMN_COUNT * 2;
    public static final int STOCK_SLOT_COUNT = COLUMN_COUNT * 2;
    /**
     * Upper bound for one stock slot. restoreStock enforces it by throwing, and availableSpace
     * measures free room against it.
     */
    public static final int SLOT_CAPACITY = 4096;

    private static final String MARKERS = "Markers";
    private static final String FREQUENCY = "P2mpFrequency";
    private static final String TASK_TICKETS = "TaskTickets";
    private static final String TASK_ROWS = "Rows";
    private static final String TASK_ROW = "Row";
    private static final String TASK_AMOUNT = "Amount";

    /**
     * Holds filter keys only. setMarker stores each one with amount 0, and every change saves the
     * entity and triggers a client sync.
     */
    private final ConfigInventory markers = ConfigInventory.configTypes(MARKER_SLOT_COUNT)
            .supportedType(AEKeyType.items())
            .allowOverstacking(false)
            .changeListener(this::markForSave)
            .build();

    /**
     * The real item stock. Overstacking lets a slot go past the vanilla stack size, up to the
     * SLOT_CAPACITY set in the constructor.
     */
    private final ConfigInventory contents = ConfigInventory.storage(STOCK_SLOT_COUNT)
            .supportedType(AEKeyType.items())
            .allowOverstacking(true)
            .changeListener(this::markForSave)
            .build();

    /**
     * Menu-facing view of contents. It refuses every insertion and sends every extraction through
     * extractPlayerStock.
     */
    private final InternalInventory stock;
    /**
     * Per row, the sum of ticket amounts across all open tasks. It is not written to NBT and
     * loadTag rebuilds it from taskTickets. It is synced to clients, reserves space in output
     * slots, and locks output stock and markers while it is above zero.
     */
    private final long[] pendingOutputAmounts = new long[COLUMN_COUNT];
    /**
     * Task id mapped to row and remaining ticket amount. Rows drop out when they reach zero, and a
     * task drops out when it has no rows left.
     */
    private final Map<UUID, Map<Integer, Long>> taskTickets = new HashMap<>();
    /**
     * Ids of tasks currently inside returnTaskOutputs. It blocks re-entry into that method and
     * makes cancelTaskTickets skip those tasks.
     */
    private final Set<UUID> returningTasks = new HashSet<>();
    private final MEStorage storage = new ConverterStorage();

    private short frequency;
    /**
     * A new random id for each fresh instance, replaced by the saved id in loadTag.
     */
    private UUID converterId = UUID.randomUUID();
    /**
     * Set only from readFromStream, so on the server it stays false and the node's isActive() is
     * used instead.
     */
    private boolean clientActive;

    public FakeCraftingConverterBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get(), pos, blockState);
        this.contents.setCapacity(AEKeyType.items(), SLOT_CAPACITY);
        // The anonymous subclass blocks player insertion entirely. Player extraction is left to
        // rules that know about pending task output.
        this.stock = new ConfigMenuInventory(this.contents) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return false;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return extractPlayerStock(slot, amount, simulate);
            }
        };
    }

    private static int inputMarkerSlot(int row) {
        return row;
    }

    private static int outputMarkerSlot(int row) {
        return COLUMN_COUNT + row;
    }

    public static int inputStockSlot(int row) {
        return row;
    }

    public static int outputStockSlot(int row) {
        return COLUMN_COUNT + row;
    }

    /**
     * Returns a copy of source whose custom name is replaced by the marker's name, or removed if
     * the marker has none. Other components are kept, so an item named "A" and a marker named "B"
     * give the same item named "B".
     */
    static ItemStack renameTicket(ItemStack source, AEItemKey marker) {
        var renamed = source.copy();
        var name = marker.get(DataComponents.CUSTOM_NAME);
        if (name == null) {
            renamed.remove(DataComponents.CUSTOM_NAME);
        } else {
            renamed.set(DataComponents.CUSTOM_NAME, name);
        }
        return renamed;
    }

    /**
     * True when source turns into exactly target once it takes target's name, meaning the two
     * differ at most in custom name.
     */
    private static boolean sameItemExceptName(AEItemKey source, AEItemKey target) {
        return target.matches(renameTicket(source.toStack(), target));
    }

    /**
     * Scans every converter on the grid in order and returns the first one that holds tickets for
     * the task, or null if none does.
     */
    @Nullable
    public static FakeCraftingConverterBlockEntity findTaskOwner(IGrid grid, UUID taskId) {
        for (var converter : grid.getMachines(FakeCraftingConverterBlockEntity.class)) {
            if (converter.hasTaskTickets(taskId)) {
                return converter;
            }
        }
        return null;
    }

    @Override
    protected IManagedGridNode createMainNode() {
        // A grid change is forwarded to gridChanged so the grid service recomputes its topology.
        // Node data is stored under the "proxy" tag.
        return GridHelper.createManagedNode(this, new BlockEntityNodeListener<>() {
            @Override
            public void onGridChanged(FakeCraftingConverterBlockEntity owner, IGridNode node) {
                owner.gridChanged();
            }
        }).setInWorldNode(true).setTagName("proxy");
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        this.gridChanged();
        // A client update is needed because writeToStream sends the node's active state, which can
        // change here.
        this.markForClientUpdate();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    @Override
    public InternalInventory getInternalInventory() {
        return this.stock;
    }

    /**
     * Drops only stock, never markers. Each slot is split into stacks of the item's max stack
     * size, so 130 items with a limit of 64 drop as 64, 64 and 2.
     */
    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        for (int slot = 0; slot < this.contents.size(); slot++) {
            var stack = this.contents.getStack(slot);
            if (stack == null || !(stack.what() instanceof AEItemKey itemKey)) {
                continue;
            }
            long remaining = stack.amount();
            while (remaining > 0) {
                int amount = (int) Math.min(remaining, itemKey.getMaxStackSize());
                drops.add(itemKey.toStack(amount));
                remaining -= amount;
            }
        }
    }

    /**
     * Returns false if the grid service reports the frequency as used by another converter.
     * Without a grid, any value is accepted. Setting the same value again returns true without
     * saving or refreshing the topology.
     */
    public boolean setFrequency(short frequency) {
        var grid = this.getMainNode().getGrid();
        if (grid != null && Pp2mpGridService.get(grid).isFakeCraftingFrequencyUsed(frequency, this)) {
            return false;
        }
        if (this.frequency == frequency) {
            return true;
        }
        this.frequency = frequency;
        this.markForSave();
        this.gridChanged();
        return true;
    }

    public boolean hasFrequencyConflict() {
        var grid = this.getMainNode().getGrid();
        return grid != null && Pp2mpGridService.get(grid).isFakeCraftingFrequencyUsed(this.frequency, this);
    }

    /**
     * The cast always succeeds because ConverterStorage implements both interfaces.
     */
    public GenericInternalInventory getGenericInventory() {
        return (GenericInternalInventory) this.storage;
    }

    public long getPendingOutputAmount(int row) {
        // Rows outside 0 to 8 report 0 instead of throwing.
        return row >= 0 && row < COLUMN_COUNT ? this.pendingOutputAmounts[row] : 0;
    }

    /**
     * The field order here must match readFromStream exactly: frequency, active flag, 18 markers,
     * then 9 pending amounts.
     */
    @Override
    protected void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        data.writeShort(this.frequency);
        data.writeBoolean(this.getMainNode().isActive());
        for (int slot = 0; slot < MARKER_SLOT_COUNT; slot++) {
            GenericStack.writeBuffer(this.markers.getStack(slot), data);
        }
        for (var pending : this.pendingOutputAmounts) {
            data.writeVarLong(pending);
        }
    }

    /**
     * Returns true only when something visible differs from the current client state, so an
     * unchanged packet causes no redraw.
     */
    @Override
    protected boolean readFromStream(RegistryFriendlyByteBuf data) {
        var changed = super.readFromStream(data);
        var frequency = data.readShort();
        var active = data.readBoolean();
        changed |= this.frequency != frequency || this.clientActive != active;
        this.frequency = frequency;
        this.clientActive = active;
        for (int slot = 0; slot < MARKER_SLOT_COUNT; slot++) {
            var marker = GenericStack.readBuffer(data);
            // Markers are compared before being written so that an unchanged slot does not count
            // as a change.
            if (!Objects.equals(this.markers.getStack(slot), marker)) {
                this.markers.setStack(slot, marker);
                changed = true;
            }
        }
        for (int row = 0; row < COLUMN_COUNT; row++) {
            var pending = data.readVarLong();
            changed |= this.pendingOutputAmounts[row] != pending;
            this.pendingOutputAmounts[row] = pending;
        }
        return changed;
    }

    @Override
    public @NonNull ModelData getModelData() {
        return super.getModelData().derive()
                .with(FREQUENCY_PROPERTY, this.frequency)
                .with(ACTIVE_PROPERTY, this.clientActive)
                .build();
    }

    /**
     * Allows only item keys. A slot can be cleared only while its row has no pending output, and a
     * row with pending output accepts only its current key. The key must be unique within its
     * half, must exactly match any stock already in its own slot, and may differ only by name from
     * the paired marker and the paired stock. An output marker also needs an input marker.
     */
    public boolean canSetMarker(int slot, @Nullable AEKey key) {
        if (slot < 0 || slot >= MARKER_SLOT_COUNT || key != null && !(key instanceof AEItemKey)) {
            return false;
        }
        if (key == null) {
            return !this.hasTaskForMarkerSlot(slot);
        }
        if (this.hasTaskForMarkerSlot(slot) && !key.equals(this.markers.getKey(slot))) {
            return false;
        }
        if (this.hasDuplicateMarker(slot, key)) {
            return false;
        }
        var itemKey = (AEItemKey) key;
        // For slot 12 this gives row 3, and the stock slot checked is outputStockSlot(3), which is
        // 12.
        int row = slot < COLUMN_COUNT ? slot : slot - COLUMN_COUNT;
        int stockSlot = slot < COLUMN_COUNT ? inputStockSlot(row) : outputStockSlot(row);
        var current = this.stockItem(stockSlot);
        // matches compares all components, name included, so stock named differently from the new
        // marker blocks the change.
        if (!current.isEmpty() && !itemKey.matches(current)) {
            return false;
        }
        int pairedSlot = slot < COLUMN_COUNT ? slot + COLUMN_COUNT : slot - COLUMN_COUNT;
        var pairedMarker = this.markerKey(pairedSlot);
        // An output marker cannot be placed before its row's input marker exists.
        if (slot >= COLUMN_COUNT && pairedMarker == null) {
            return false;
        }
        if (pairedMarker != null && !sameItemExceptName(itemKey, pairedMarker)) {
            return false;
        }
        var pairedStock = this.stockItem(pairedSlot);
        // AEItemKey.of gives null for an empty stack, so an empty paired slot places no
        // constraint.
        var pairedStockKey = AEItemKey.of(pairedStock);
        return pairedStockKey == null || sameItemExceptName(itemKey, pairedStockKey);
    }

    /**
     * Looks only at the nine slots in the same half, so an input marker may share a key with an
     * output marker.
     */
    private boolean hasDuplicateMarker(int slot, AEKey key) {
        int start = slot < COLUMN_COUNT ? 0 : COLUMN_COUNT;
        for (int other = start; other < start + COLUMN_COUNT; other++) {
            if (other != slot && key.equals(this.markers.getKey(other))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used as a guard before tickets are allocated or accepted, because duplicate input keys would
     * make one input item map to two rows.
     */
    private boolean hasDuplicateMarkers() {
        for (int slot = 0; slot < MARKER_SLOT_COUNT; slot++) {
            var key = this.markers.getKey(slot);
            if (key != null && this.hasDuplicateMarker(slot, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A request that canSetMarker rejects is dropped silently. The batch is closed in finally, so
     * it ends even if a write throws.
     */
    public void setMarker(int slot, @Nullable AEKey key) {
        if (!this.canSetMarker(slot, key)) {
            return;
        }
        this.markers.beginBatch();
        try {
            this.markers.setStack(slot, key == null ? null : new GenericStack(key, 0));
            // Clearing an input marker also clears the output marker in the same row, because an
            // output marker is never valid without its input.
            if (key == null && slot < COLUMN_COUNT) {
                this.markers.setStack(outputMarkerSlot(slot), null);
            }
        } finally {
            this.markers.endBatch();
        }
    }

    /**
     * Either marker slot of a row counts as busy while that row has pending output.
     */
    private boolean hasTaskForMarkerSlot(int slot) {
        int row = slot < COLUMN_COUNT ? slot : slot - COLUMN_COUNT;
        return this.pendingOutputAmounts[row] > 0;
    }

    /**
     * Tickets are stored under Task/TaskTickets. Pending amounts are left out because loadTag
     * recomputes them.
     */
    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("ConverterId", this.converterId);
        tag.putShort(FREQUENCY, this.frequency);
        tag.put(MARKERS, this.markers.writeToTag(registries));
        var tickets = new ListTag();
        for (var task : this.taskTickets.entrySet()) {
            tickets.add(writeTask(task.getKey(), task.getValue()));
        }
        var taskData = new CompoundTag();
        taskData.put(TASK_TICKETS, tickets);
        tag.put("Task", taskData);
    }

    /**
     * The UUID is stored as two longs, and each row becomes a compound holding a Row int and an
     * Amount long.
     */
    private static CompoundTag writeTask(UUID taskId, Map<Integer, Long> rows) {
        var entry = new CompoundTag();
        entry.putLong("Most", taskId.getMostSignificantBits());
        entry.putLong("Least", taskId.getLeastSignificantBits());
        var rowTags = new ListTag();
        for (var row : rows.entrySet()) {
            var rowTag = new CompoundTag();
            rowTag.putInt(TASK_ROW, row.getKey());
            rowTag.putLong(TASK_AMOUNT, row.getValue());
            rowTags.add(rowTag);
        }
        entry.put(TASK_ROWS, rowTags);
        return entry;
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        // Older data without an id gets a new random one.
        this.converterId = tag.hasUUID("ConverterId") ? tag.getUUID("ConverterId") : UUID.randomUUID();
        this.frequency = tag.getShort(FREQUENCY);
        this.markers.readFromTag(tag.getList(MARKERS, Tag.TAG_COMPOUND), registries);
        this.taskTickets.clear();
        // The return guard and pending totals are reset here because they are derived only from
        // runtime calls and the tickets loaded below.
        this.returningTasks.clear();
        Arrays.fill(this.pendingOutputAmounts, 0);
        var tickets = tag.getCompound("Task").getList(TASK_TICKETS, Tag.TAG_COMPOUND);
        for (int i = 0; i < tickets.size(); i++) {
            var entry = tickets.getCompound(i);
            var taskId = new UUID(entry.getLong("Most"), entry.getLong("Least"));
            var rows = new HashMap<Integer, Long>();
            var rowTags = entry.getList(TASK_ROWS, Tag.TAG_COMPOUND);
            for (int rowIndex = 0; rowIndex < rowTags.size(); rowIndex++) {
                var rowTag = rowTags.getCompound(rowIndex);
                int row = rowTag.getInt(TASK_ROW);
                long amount = rowTag.getLong(TASK_AMOUNT);
                // Rows outside 0 to 8, or with a non-positive amount, are skipped so
                // pendingOutputAmounts cannot be indexed out of range. A task left with no rows is
                // dropped.
                if (row < 0 || row >= COLUMN_COUNT || amount <= 0) {
                    continue;
                }
                rows.put(row, amount);
            }
            if (!rows.isEmpty()) {
                this.taskTickets.put(taskId, rows);
            }
        }
        // Pending outputs are rebuilt from the stored tickets.
        for (var rows : this.taskTickets.values()) {
            for (var row : rows.entrySet()) {
                long pending = this.pendingOutputAmounts[row.getKey()];
                // Saturating addition keeps a sum across many tasks from wrapping into a negative
                // number.
                this.pendingOutputAmounts[row.getKey()] = Utils.saturatingAdd(pending, row.getValue());
            }
        }
    }

    /**
     * forwarded is always a full copy of inputs and is never reduced here. A pattern without fake
     * inputs gives a valid plan with no tickets. A pattern whose fake inputs are not found, or
     * whose primary output is not a ticket output of a row fed by those inputs, gives an invalid
     * plan.
     */
    public TicketPlan planTask(IPatternDetails pattern, KeyCounter[] inputs) {
        var forwarded = new KeyCounter[inputs.length];
        for (int slot = 0; slot < inputs.length; slot++) {
            forwarded[slot] = new KeyCounter();
            if (inputs[slot] != null) {
                forwarded[slot].addAll(inputs[slot]);
            }
        }
        if (!MaterialOutputModeResolver.hasFakeInputs(pattern)) {
            return new TicketPlan(forwarded, Map.of(), true);
        }
        // This counter, and expected below, are consumed in place by allocateTickets.
        var fakeInputs = this.findFakeInputs(pattern, inputs);
        if (fakeInputs.isEmpty()) {
            return new TicketPlan(forwarded, Map.of(), false);
        }
        var expected = new KeyCounter();
        var outputKeys = new HashSet<AEKey>();
        for (int row = 0; row < COLUMN_COUNT; row++) {
            var input = this.markerKey(inputMarkerSlot(row));
            if (input == null || fakeInputs.get(input) <= 0) {
                continue;
            }
            var output = this.taskOutputKey(row);
            if (output != null) {
                outputKeys.add(output);
            }
        }
        if (!outputKeys.contains(pattern.getPrimaryOutput().what())) {
            return new TicketPlan(forwarded, Map.of(), false);
        }
        // Only outputs that are some row's ticket output are expected. Each is counted once at the
        // amount the pattern states.
        for (var output : pattern.getOutputs()) {
            if (output != null && outputKeys.contains(output.what())) {
                expected.add(output.what(), output.amount());
            }
        }
        return this.allocateTickets(forwarded, fakeInputs, expected);
    }

    /**
     * Works row by row, greedily. Each row takes the smallest of its input's fake amount, the
     * expected amount of its output, and free space in its output stock. The plan is valid only if
     * every fake input and every expected output is used up. For example, with fake A:5, expected
     * B:5 and 3 free slots, the row takes 3, A:2 is left over, and the plan is invalid.
     */
    TicketPlan allocateTickets(KeyCounter[] forwarded, KeyCounter fakeInputs, KeyCounter expected) {
        if (this.hasDuplicateMarkers()) {
            return new TicketPlan(forwarded, Map.of(), false);
        }
        var allocated = new LinkedHashMap<Integer, Long>();
        for (int row = 0; row < COLUMN_COUNT; row++) {
            var input = this.markerKey(inputMarkerSlot(row));
            if (input == null) {
                continue;
            }
            long amount = fakeInputs.get(input);
            if (amount <= 0) {
                continue;
            }
            var output = this.taskOutputKey(row);
            if (output == null) {
                continue;
            }
            amount = Math.min(amount, expected.get(output));
            amount = Math.min(amount, this.availableSpace(outputStockSlot(row), output));
            if (amount <= 0) {
                continue;
            }
            allocated.put(row, amount);
            fakeInputs.remove(input, amount);
            expected.remove(output, amount);
        }
        fakeInputs.removeZeros();
        expected.removeZeros();
        if (allocated.isEmpty() || !fakeInputs.isEmpty() || !expected.isEmpty()) {
            return new TicketPlan(forwarded, Map.of(), false);
        }
        return new TicketPlan(forwarded, Map.copyOf(allocated), true);
    }

    /**
     * Only a Pp2mpPatternDetails wrapping an AEProcessingPattern, on an entity with a level, can
     * have fake inputs. It sums the mapped inputs in FAKE_CRAFTING_CONVERTER mode by key. Any such
     * input that is not an item, or a failed mapping, returns an empty counter, which planTask
     * treats as invalid.
     */
    private KeyCounter findFakeInputs(IPatternDetails pattern, KeyCounter[] inputs) {
        if (pattern instanceof Pp2mpPatternDetails details
                && details.getDelegate() instanceof AEProcessingPattern processingPattern
                && this.getLevel() != null) {
            var mapped = Pp2mpPatternSlotMapper.map(processingPattern, inputs);
            if (mapped == null) {
                return new KeyCounter();
            }
            var config = MaterialOutputModeResolver.attr(pattern);
            var result = new KeyCounter();
            for (var input : mapped) {
                if (config.mode(input.slot()) == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
                    if (input.stack().what() instanceof AEItemKey itemKey) {
                        result.add(itemKey, input.stack().amount());
                    } else {
                        return new KeyCounter();
                    }
                }
            }
            return result;
        }
        return new KeyCounter();
    }

    /**
     * Every check runs before any mutation, so a false result leaves the state untouched. Marker
     * pairing and output space are checked again here because they can change between planning and
     * acceptance.
     */
    public boolean acceptTaskInputs(UUID taskId, TicketPlan plan) {
        var rows = plan.rows();
        if (!plan.valid() || rows.isEmpty() || this.taskTickets.containsKey(taskId)
                || this.hasFrequencyConflict() || this.hasDuplicateMarkers()) {
            return false;
        }
        var outputs = new HashMap<Integer, ItemStack>();
        for (var row : rows.entrySet()) {
            var output = this.taskOutputKey(row.getKey());
            if (output == null || row.getValue() <= 0
                    || row.getValue() > this.availableSpace(outputStockSlot(row.getKey()), output)) {
                return false;
            }
            // intValue cannot truncate, because the amount was just bounded by availableSpace,
            // which is at most SLOT_CAPACITY.
            outputs.put(row.getKey(), output.toStack(row.getValue().intValue()));
        }
        this.taskTickets.put(taskId, new HashMap<>(rows));
        for (var output : outputs.entrySet()) {
            // Pending is raised before restoreStock, and availableSpace already counted pending,
            // so the capacity check in restoreStock holds.
            this.pendingOutputAmounts[output.getKey()] += output.getValue().getCount();
            this.restoreStock(outputStockSlot(output.getKey()), output.getValue());
        }
        this.markForSave();
        return true;
    }

    public void cancelTaskTickets(UUID taskId) {
        cancelTaskTickets(taskId, true);
    }

    /**
     * Skips a task that is inside returnTaskOutputs, so its ticket map is not removed while that
     * loop still writes to it. Each row gives up to its ticket amount of output stock, and its
     * pending total is lowered but clamped at 0. With restoreInputs true, items go back to input
     * stock through insertExternal and any excess returns to output stock. With false, the taken
     * items are not put back.
     */
    public void cancelTaskTickets(UUID taskId, boolean restoreInputs) {
        if (this.returningTasks.contains(taskId)) {
            return;
        }
        var rows = this.taskTickets.remove(taskId);
        if (rows == null) {
            return;
        }
        for (var row : rows.entrySet()) {
            int stockSlot = outputStockSlot(row.getKey());
            var output = this.taskOutputKey(row.getKey());
            var held = this.takeStock(stockSlot, output, row.getValue());
            this.pendingOutputAmounts[row.getKey()] = Math.max(0,
                    this.pendingOutputAmounts[row.getKey()] - row.getValue());
            if (restoreInputs && output != null && !held.isEmpty()) {
                long restored = this.insertExternal(row.getKey(), output, held.getCount(), Actionable.MODULATE);
                held.shrink((int) restored);
                this.restoreStock(stockSlot, held);
            }
        }
        this.markForSave();
    }

    /**
     * Each amount is paired with the output marker's key, name included. Rows whose output marker
     * is now empty are left out.
     */
    public List<GenericStack> getTaskOutputs(UUID taskId) {
        var rows = this.taskTickets.get(taskId);
        if (rows == null) {
            return List.of();
        }
        var result = new ArrayList<GenericStack>();
        for (var entry : rows.entrySet()) {
            var key = this.markerKey(outputMarkerSlot(entry.getKey()));
            if (key != null) {
                result.add(new GenericStack(key, entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Returns true when the task has no tickets, including unknown ids, and false on a nested call
     * for a task already being returned. Each row offers min(ticket, pending) output stock to the
     * receiver, and the task is removed once its rows are exhausted. Returns true only when no
     * tickets remain.
     */
    public boolean returnTaskOutputs(UUID taskId, ReceiveInventory receiveInventory) {
        var rows = this.taskTickets.get(taskId);
        if (rows == null) {
            return true;
        }
        if (!this.returningTasks.add(taskId)) {
            return false;
        }
        try {
            for (int row = 0; row < COLUMN_COUNT; row++) {
                long amount = rows.getOrDefault(row, 0L);
                if (amount <= 0) {
                    continue;
                }
                int stockSlot = outputStockSlot(row);
                var output = this.taskOutputKey(row);
                if (output == null) {
                    continue;
                }
                var held = this.takeStock(stockSlot, output, Math.min(amount, this.pendingOutputAmounts[row]));
                if (held.isEmpty()) {
                    continue;
                }
                // Copied into an effectively final local so the callback can capture it. The
                // one-element array lets the callback report that it ran.
                int ticketRow = row;
                boolean[] settled = { false };
                try {
                    receiveInventory.insertUntracked(output, held.getCount(), inserted -> {
                        held.shrink((int) inserted);
                        this.restoreStock(stockSlot, held);
                        this.pendingOutputAmounts[ticketRow] -= inserted;
                        // The remainder is based on the ticket amount, not on what was taken. With
                        // ticket 10 and 4 inserted, 6 items go back to stock, pending drops by 4
                        // and the ticket becomes 6.
                        long remaining = amount - inserted;
                        if (remaining == 0) {
                            rows.remove(ticketRow);
                        } else {
                            rows.put(ticketRow, remaining);
                        }
                        if (rows.isEmpty()) {
                            this.taskTickets.remove(taskId);
                        }
                        settled[0] = true;
                        this.markForSave();
                    });
                } finally {
                    // Put the taken stock back if the receiver never reported a result.
                    if (!settled[0]) {
                        this.restoreStock(stockSlot, held);
                    }
                }
            }
        } finally {
            this.returningTasks.remove(taskId);
        }
        return !this.taskTickets.containsKey(taskId);
    }

    /**
     * Takes up to amount from the slot only if its item exactly matches key, and returns the taken
     * copy. From 100 items, asking for 30 returns 30 and leaves 70. The slot is cleared when it is
     * emptied.
     */
    private ItemStack takeStock(int slot, @Nullable AEItemKey key, long amount) {
        var current = this.stockItem(slot);
        if (key == null || amount <= 0 || current.isEmpty() || !key.matches(current)) {
            return ItemStack.EMPTY;
        }
        int taken = (int) Math.min(amount, current.getCount());
        var held = current.copyWithCount(taken);
        this.contents.setStack(slot, taken == current.getCount() ? null
                : new GenericStack(key, current.getCount() - taken));
        return held;
    }

    /**
     * The amount is cast to int for an ItemStack count, which is safe because slots never exceed
     * SLOT_CAPACITY.
     */
    private ItemStack stockItem(int slot) {
        var stack = this.contents.getStack(slot);
        return stack != null && stack.what() instanceof AEItemKey key ? key.toStack((int) stack.amount())
                : ItemStack.EMPTY;
    }

    /**
     * Output stock is locked while its row has pending tickets. Each call takes at most one
     * vanilla stack, and a simulated call changes nothing.
     */
    private ItemStack extractPlayerStock(int slot, int amount, boolean simulate) {
        if (amount <= 0 || slot >= COLUMN_COUNT && this.pendingOutputAmounts[slot - COLUMN_COUNT] > 0) {
            return ItemStack.EMPTY;
        }
        var stack = this.contents.getStack(slot);
        if (stack == null || !(stack.what() instanceof AEItemKey key)) {
            return ItemStack.EMPTY;
        }
        int extracted = (int) Math.min(stack.amount(), Math.min(amount, key.getMaxStackSize()));
        return simulate ? key.toStack(extracted) : this.takeStock(slot, key, extracted);
    }

    /**
     * Merges held into the slot. It throws if the slot holds a different item or would exceed
     * SLOT_CAPACITY, so callers must check space first.
     */
    private void restoreStock(int slot, ItemStack held) {
        if (held.isEmpty()) {
            return;
        }
        var current = this.stockItem(slot);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, held)) {
            throw new IllegalStateException("Converter ticket slot changed during transfer");
        }
        var key = AEItemKey.of(held);
        if (key == null || held.getCount() + current.getCount() > SLOT_CAPACITY) {
            throw new IllegalStateException("Converter ticket slot capacity exceeded");
        }
        this.contents.setStack(slot, new GenericStack(key, held.getCount() + current.getCount()));
    }

    /**
     * An output marker counts as a row's ticket output only if it equals the input item renamed
     * with the output's name. Otherwise the row is treated as unusable.
     */
    @Nullable
    private AEItemKey taskOutputKey(int row) {
        var input = this.markerKey(inputMarkerSlot(row));
        var output = this.markerKey(outputMarkerSlot(row));
        if (input == null || output == null) {
            return null;
        }
        var renamed = AEItemKey.of(renameTicket(input.toStack(), output));
        return output.equals(renamed) ? renamed : null;
    }

    /**
     * Returns 0 if the slot holds a different key. For an output slot, occupied is the larger of
     * the stock and the pending amount, so 100 stored with 300 pending leaves 4096 − 300 = 3796.
     */
    private int availableSpace(int slot, AEItemKey key) {
        var current = this.contents.getKey(slot);
        if (current != null && !key.equals(current)) {
            return 0;
        }
        long amount = this.contents.getAmount(slot);
        // Output slots also reserve room for outputs still pending.
        long occupied = slot < COLUMN_COUNT
                ? amount
                : Math.max(amount, this.pendingOutputAmounts[slot - COLUMN_COUNT]);
        return (int) Math.max(0, SLOT_CAPACITY - occupied);
    }

    /**
     * Writes only to the row's input stock. It accepts the input marker's key or the output
     * marker's key, which covers returned tickets, and stores the item under the input marker's
     * name. Returns the amount that fits, and SIMULATE reports it without changing anything.
     */
    public long insertExternal(int row, AEKey key, long amount, Actionable mode) {
        if (row < 0 || row >= COLUMN_COUNT
                || !(key instanceof AEItemKey itemKey)
                || amount <= 0) {
            return 0;
        }
        var input = this.markerKey(inputMarkerSlot(row));
        var output = this.markerKey(outputMarkerSlot(row));
        if (input == null || !key.equals(input) && !key.equals(output)) {
            return 0;
        }
        var renamed = renameTicket(itemKey.toStack(), input);
        var renamedKey = AEItemKey.of(renamed);
        // Rejects a key that still differs from the input marker after renaming.
        if (!input.equals(renamedKey)) {
            return 0;
        }
        int stockSlot = inputStockSlot(row);
        int inserted = (int) Math.min(amount, this.availableSpace(stockSlot, input));
        if (mode == Actionable.MODULATE && inserted > 0) {
            this.restoreStock(stockSlot, renamed.copyWithCount(inserted));
        }
        return inserted;
    }

    public boolean hasTaskTickets(UUID taskId) {
        return this.taskTickets.containsKey(taskId);
    }

    /**
     * Removes this task's ticket input amounts from the given counters, working through slots in
     * order. Tickets A:5 with slots {A:3} and {A:4} give {} and {A:2}. An unknown task returns the
     * same array unchanged.
     */
    public KeyCounter[] filterTaskInputs(UUID taskId, KeyCounter[] inputs) {
        var rows = this.taskTickets.get(taskId);
        if (rows == null) {
            return inputs;
        }
        var tickets = new KeyCounter();
        for (var row : rows.entrySet()) {
            var key = this.markerKey(inputMarkerSlot(row.getKey()));
            if (key != null) {
                tickets.add(key, row.getValue());
            }
        }
        var filtered = new KeyCounter[inputs.length];
        for (int slot = 0; slot < inputs.length; slot++) {
            filtered[slot] = new KeyCounter();
            if (inputs[slot] == null) {
                continue;
            }
            for (var input : inputs[slot]) {
                long removed = Math.min(tickets.get(input.getKey()), input.getValue());
                tickets.remove(input.getKey(), removed);
                if (input.getValue() > removed) {
                    filtered[slot].add(input.getKey(), input.getValue() - removed);
                }
            }
        }
        return filtered;
    }

    @Nullable
    private AEItemKey markerKey(int slot) {
        var marker = this.markers.getStack(slot);
        return marker != null && marker.what() instanceof AEItemKey itemKey ? itemKey : null;
    }

    /**
     * Client sync is sent only on the server side. setChanged runs on both sides.
     */
    private void markForSave() {
        this.setChanged();
        var level = this.getLevel();
        if (level != null && !level.isClientSide()) {
            this.markForClientUpdate();
        }
    }

    private void gridChanged() {
        var grid = this.getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    public ConfigInventory getMarkers() {
        return this.markers;
    }

    public InternalInventory getStock() {
        return this.stock;
    }

    public MEStorage getStorage() {
        return this.storage;
    }

    public short getFrequency() {
        return this.frequency;
    }

    public UUID getConverterId() {
        return this.converterId;
    }

    /**
     * forwardedInputs is a copy of the task inputs and rows maps row to ticket amount. When valid
     * is false the task cannot run here. When valid is true with no rows, no tickets are needed.
     */
    public record TicketPlan(KeyCounter[] forwardedInputs, Map<Integer, Long> rows, boolean valid) {

        public boolean hasTickets() {
            return !this.rows.isEmpty();
        }
    }

    /**
     * Network-facing view of the input stock only, meaning rows 0 to 8 of contents. Insertion goes
     * through insertExternal per row, and extraction goes through takeStock, so output stock is
     * never visible.
     */
    private final class ConverterStorage implements MEStorage, GenericInternalInventory {

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (!(what instanceof AEItemKey) || amount <= 0) {
                return 0;
            }
            long accepted = 0;
            // Fills rows in order until the full amount is placed or every row has been tried.
            for (int row = 0; row < COLUMN_COUNT && accepted < amount; row++) {
                accepted += this.insert(row, what, amount - accepted, mode);
            }
            return accepted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (!(what instanceof AEItemKey) || amount <= 0) {
                return 0;
            }
            long extracted = 0;
            for (int row = 0; row < COLUMN_COUNT && extracted < amount; row++) {
                extracted += this.extract(row, what, amount - extracted, mode);
            }
            return extracted;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (int row = 0; row < COLUMN_COUNT; row++) {
                var stack = this.getStack(row);
                if (stack != null) {
                    out.add(stack.what(), stack.amount());
                }
            }
        }

        @Override
        public Component getDescription() {
            return Component.translatable("block.ae2_batchcraft.fake_crafting_converter");
        }

        @Override
        public int size() {
            return COLUMN_COUNT;
        }

        @Override
        public @Nullable GenericStack getStack(int slot) {
            var key = this.getKey(slot);
            return key == null ? null : new GenericStack(key, this.getAmount(slot));
        }

        @Nullable
        public AEKey getKey(int slot) {
            return slot >= 0 && slot < COLUMN_COUNT
                    ? FakeCraftingConverterBlockEntity.this.contents.getKey(slot)
                    : null;
        }

        public long getAmount(int slot) {
            return slot >= 0 && slot < COLUMN_COUNT && this.getKey(slot) != null
                    ? FakeCraftingConverterBlockEntity.this.contents.getAmount(slot)
                    : 0;
        }

        @Override
        public long getMaxAmount(AEKey key) {
            return key instanceof AEItemKey ? SLOT_CAPACITY : 0;
        }

        @Override
        public long getCapacity(AEKeyType type) {
            return type == AEKeyType.items() ? SLOT_CAPACITY : 0;
        }

        @Override
        public boolean canInsert() {
            return true;
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        /**
         * Direct writes through this view are ignored, so stock changes only through insert and
         * extract.
         */
        @Override
        public void setStack(int slot, @Nullable GenericStack stack) {
        }

        @Override
        public boolean isSupportedType(AEKeyType type) {
            return type == AEKeyType.items();
        }

        @Override
        public boolean isAllowedIn(int slot, AEKey key) {
            // A slot allows a key when a simulated single-item insert succeeds.
            return this.insert(slot, key, 1, Actionable.SIMULATE) > 0;
        }

        @Override
        public long insert(int slot, AEKey what, long amount, Actionable mode) {
            return FakeCraftingConverterBlockEntity.this.insertExternal(slot, what, amount, mode);
        }

        @Override
        public long extract(int slot, AEKey what, long amount, Actionable mode) {
            // The key must match the slot's current key exactly. SIMULATE reports the possible
            // amount without touching the stock.
            if (slot < 0 || slot >= COLUMN_COUNT || !(what instanceof AEItemKey itemKey)
                    || !what.equals(this.getKey(slot)) || amount <= 0) {
                return 0;
            }
            if (mode == Actionable.SIMULATE) {
                return Math.min(amount, this.getAmount(slot));
            }
            return FakeCraftingConverterBlockEntity.this.takeStock(slot, itemKey, amount).getCount();
        }

        /**
         * The batch and change hooks are left empty. Changes reach the block entity through
         * contents' own listener.
         */
        @Override
        public void beginBatch() {
        }

        @Override
        public void endBatch() {
        }

        @Override
        public void endBatchSuppressed() {
        }

        @Override
        public void onChange() {
        }

        /**
         * This storage is preferred for a key whenever any row would accept it.
         */
        @Override
        public boolean isPreferredStorageFor(AEKey what, IActionSource source) {
            for (int row = 0; row < COLUMN_COUNT; row++) {
                if (this.isAllowedIn(row, what)) {
                    return true;
                }
            }
            return false;
        }
    }
}
