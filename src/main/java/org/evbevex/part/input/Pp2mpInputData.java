/*
 * Holds an input hatch's config and its batch-craft task state. Both are persisted to NBT, but
 * only the config is synced to clients over a byte stream. A change through update runs the
 * owner's save and update callbacks and then pushes the new config to the event source's
 * listeners. A batch task is installed by setBatchTask and handed out in chunks recorded by
 * setBatchInFlight; commitBatchInputs deducts each chunk's inputs once. recoverBatchInputs folds
 * whatever remains into the recovery map, and storedInputs also reports that map. The legacy
 * upgrade slot is only persisted, reported as drops and cleared.
 */
package org.evbevex.part.input;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.util.inv.AppEngInternalInventory;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.evbevex.common.utils.MinecraftHelper;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.part.ConfigCenter;
import org.evbevex.core.part.ConfigSource;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputPageConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.part.codec.GeneralPageAttrCodec;
import org.evbevex.part.codec.GeneralPageAttrPacket;
import org.evbevex.part.codec.OutputPageAttrCodec;
import org.evbevex.part.codec.OutputPageAttrPacket;
import org.evbevex.part.codec.UnitPageAttrCodec;
import org.evbevex.part.codec.UnitPageAttrPacket;
import org.evbevex.pattern.Pp2mpTaskBatch;
import org.evbevex.pattern.Pp2mpTaskPlan;

/**
 * Persistent storage of the input hatch config + runtime task state.
 */
public class Pp2mpInputData implements ConfigCenter<InputConfig> {
    /**
     * Listeners registered here receive the current config on every push.
     */
    private final ConfigSource<InputConfig> eventSource = new ConfigSource<>();
    private final Runnable markForSave;
    private final Runnable markForUpdate;

    /**
     * Legacy provider-upgrade storage, kept so that a stored item still drops with the hatch.
     * Not synced to clients.
     */
    private final AppEngInternalInventory legacyProviderUpgrades = new AppEngInternalInventory(1);

    /** Undispatched batch inputs waiting to be returned. */
    private final Map<AEKey, Long> inputRecovery = new LinkedHashMap<>();

    /**
     * Starts at the default so that update and readFromStream always have a non-null config to
     * compare against.
     */
    private InputConfig config = InputConfig.DEFAULT;
    /**
     * Saved to NBT but not written to the client stream; it is changed only through its setter.
     */
    private int roundRobinCursor;

    /* Batch-craft task state. batchInputs is indexed by pattern input slot. */
    private AEItemKey batchPattern;
    /**
     * Holds one counter per pattern input slot. The array length is saved with the task so slot
     * positions survive a reload.
     */
    private KeyCounter[] batchInputs;
    private long batchTotalUnits;
    private long batchRemainingUnits;
    /**
     * Each commit subtracts the in-flight units from the remaining count and adds them to this
     * cursor. Commits therefore keep remaining plus cursor unchanged, while the setters below can
     * change either one alone.
     */
    private long batchCursor;
    /**
     * Must be non-null for hasBatchTask to report a live task.
     */
    private UUID batchRootId;

    /**
     * A batch chunk handed to an endpoint whose delivery is not yet resolved.
     */
    private String batchInFlightEndpointId;
    private long batchInFlightUnits;
    private long batchInFlightCursor;
    /**
     * Lets commitBatchInputs deduct a chunk at most once, even when it is called again before the
     * in-flight record is cleared.
     */
    private boolean batchInFlightCommitted;
    private boolean batchCancelRequested;

    /**
     * The two callbacks run, save first, whenever update accepts a changed config.
     */
    public Pp2mpInputData(Runnable markForSave, Runnable markForUpdate) {
        this.markForSave = markForSave;
        this.markForUpdate = markForUpdate;
    }

    /** Queues any pending (legacy) upgrade stack to drop with the hatch on break. */
    public void addLegacyProviderUpgradeDrops(List<ItemStack> drops) {
        // Empty stacks are skipped, and each queued drop is a copy of the stack in the slot.
        for (ItemStack stack : this.legacyProviderUpgrades) {
            if (!stack.isEmpty()) {
                drops.add(stack.copy());
            }
        }
    }

    /** Clears the legacy slot (paired with {@link #addLegacyProviderUpgradeDrops}). */
    public void clearLegacyProviderUpgrades() {
        this.legacyProviderUpgrades.clear();
    }

    public ConfigSource<InputConfig> eventSource() {
        return this.eventSource;
    }

    public void update(InputConfig config) {
        // A null config or one equal to the current config is ignored, so the callbacks and the
        // push fire only on a real change.
        if (config != null && !this.config.equals(config)) {
            this.config = config;
            this.markForSave.run();
            this.markForUpdate.run();
            this.push();
        }
    }

    @Override
    public void push() {
        this.eventSource.firePush(this.config);
    }

    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        // Each config page goes into its own sub-tag, while the allocation and split modes are
        // stored as int ids at the top level.
        CompoundTag generalTag = new CompoundTag();
        GeneralPageAttrCodec.write(generalTag, config.general());
        CompoundTag outputTag = new CompoundTag();
        OutputPageAttrCodec.write(outputTag, config.output());
        CompoundTag unitTag = new CompoundTag();
        UnitPageAttrCodec.write(unitTag, config.unit());

        tag.put("GeneralConfig", generalTag);
        tag.put("OutputConfig", outputTag);
        tag.put("UnitConfig", unitTag);
        tag.putInt("RoundRobinCursor", this.roundRobinCursor);
        tag.putInt("TaskAllocationMode", config.taskAllocationMode().id);
        tag.putInt("TaskSplitMode", config.taskSplitMode().id);

        // Only persist the legacy slot when it holds something.
        CompoundTag legacyTag = new CompoundTag();
        this.legacyProviderUpgrades.writeToNBT(legacyTag, "ProviderUpgrades", registries);
        if (legacyTag.isEmpty()) {
            // Removing the key keeps a reused tag from holding a stale copy of the slot.
            tag.remove("ProviderFilter");
        } else {
            tag.put("ProviderFilter", legacyTag);
        }

        // Batch task
        CompoundTag taskTag = new CompoundTag();
        // The task fields and the recovery list share the "Task" sub-tag. The recovery list is
        // written even when no batch task exists.
        this.writeBatchTask(taskTag, registries);
        taskTag.put("InputRecovery", MinecraftHelper.keyCountMap2listTag(this.inputRecovery, registries));
        tag.put("Task", taskTag);
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag generalTag = GeneralPageAttrCodec.read(tag);
        CompoundTag outputTag = OutputPageAttrCodec.read(tag);
        CompoundTag unitTag = UnitPageAttrCodec.read(tag);
        // The config is assigned directly rather than through update, so loading runs no callbacks
        // and no push.
        this.config = InputConfig.restore(
                GeneralPageAttrCodec.returnMode(generalTag),
                OutputPageAttrCodec.productExtraction(outputTag),
                UnitPageAttrCodec.breakPickup(unitTag),
                UnitPageAttrCodec.outputPortMode(unitTag),
                UnitPageAttrCodec.redstonePortParam(unitTag),
                GeneralPageAttrCodec.extractionParam(generalTag),
                TaskAllocationMode.null2defaultOf(tag.getInt("TaskAllocationMode")),
                TaskSplitMode.null2defaultOf(tag.getInt("TaskSplitMode")),
                GeneralPageAttrCodec.blocking(generalTag),
                GeneralPageAttrCodec.inputPrecheck(generalTag)
        );
        this.roundRobinCursor = tag.getInt("RoundRobinCursor");
        // Cleared first so that the slot holds only what this tag supplies.
        this.legacyProviderUpgrades.clear();
        this.legacyProviderUpgrades.readFromNBT(tag.getCompound("ProviderFilter"), "ProviderUpgrades", registries);

        // Batch task
        CompoundTag taskTag = tag.getCompound("Task");
        this.readBatchTask(taskTag, registries);
        // Fills the existing recovery map from the list stored under "InputRecovery".
        MinecraftHelper.listTag2keyCountMap(taskTag, registries, "InputRecovery", this.inputRecovery);
    }

    public void writeToStream(RegistryFriendlyByteBuf data) {
        // The order here (two varint mode ids, then the general, output and unit pages) must match
        // readFromStream exactly.
        data.writeVarInt(config.taskAllocationMode().id);
        data.writeVarInt(config.taskSplitMode().id);
        GeneralPageAttrPacket.write(data, config.general());
        OutputPageAttrPacket.write(data, config.output());
        UnitPageAttrPacket.write(data, config.unit());
    }

    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        // Returns true only when the decoded config differs from the previous one. Unlike update,
        // it runs no callbacks or push, so the caller must react to the result.
        InputConfig old = config;
        TaskAllocationMode taskAllocationMode = TaskAllocationMode.null2defaultOf(data.readVarInt());
        TaskSplitMode taskSplitMode = TaskSplitMode.null2defaultOf(data.readVarInt());
        GeneralPageConfig general = GeneralPageAttrPacket.read(data);
        OutputPageConfig output = OutputPageAttrPacket.read(data);
        UnitPageConfig unit = UnitPageAttrPacket.read(data);
        config = InputConfig.restore(general.returnMode(), output.productExtraction(), unit.breakPickup(), unit.outputPortMode(), unit.redstonePortParam(), general.extractionParam(), taskAllocationMode, taskSplitMode, general.blocking(), general.inputPrecheck());
        return !old.equals(config);
    }


    // ==================== Batch task ====================

    public boolean hasBatchTask() {
        // A task stays live while units remain or while a chunk is still in flight. For example,
        // with total 10 and remaining 0 after the last commit, an unresolved endpoint still keeps
        // this true; once clearBatchInFlight runs, it becomes false.
        return this.batchPattern != null
               && this.batchInputs != null
               && this.batchTotalUnits > 0
               && (this.batchRemainingUnits > 0 || this.batchInFlightEndpointId != null)
               && this.batchRootId != null;
    }

    public void setBatchTask(AEItemKey pattern,
                              KeyCounter[] inputs,
                              long totalUnits,
                              UUID rootId) {
        // The in-flight record is dropped first so that a new task never inherits an earlier
        // chunk. Remaining starts equal to the total, and the cursor starts at 0.
        this.clearBatchInFlight();
        this.batchPattern = pattern;
        this.batchInputs = inputs;
        this.batchTotalUnits = totalUnits;
        this.batchRemainingUnits = totalUnits;
        this.batchCursor = 0L;
        this.batchRootId = rootId;
        this.batchCancelRequested = false;
    }

    public void clearBatchTask() {
        // Resets only the task and its in-flight chunk; inputRecovery is left as it is.
        this.batchPattern = null;
        this.batchInputs = null;
        this.batchTotalUnits = 0L;
        this.batchRemainingUnits = 0L;
        this.batchCursor = 0L;
        this.batchRootId = null;
        this.batchCancelRequested = false;
        this.clearBatchInFlight();
    }

    /** Records a chunk as in flight; it is not committed yet. */
    public void setBatchInFlight(String endpointId, long units, long cursor) {
        // Remaining units and the cursor are left unchanged here; they move only when
        // commitBatchInputs runs.
        this.batchInFlightEndpointId = endpointId;
        this.batchInFlightUnits = units;
        this.batchInFlightCursor = cursor;
        this.batchInFlightCommitted = false;
    }

    public void clearBatchInFlight() {
        this.batchInFlightEndpointId = null;
        this.batchInFlightUnits = 0L;
        this.batchInFlightCursor = 0L;
        this.batchInFlightCommitted = false;
    }

    /**
     * Deducts the in-flight chunk's inputs and advances the cursor. Does nothing if the
     * chunk is already committed.
     */
    public void commitBatchInputs(Pp2mpTaskPlan.InputTemplate template) {
        // For example, with remaining 10 and an in-flight chunk of 4, the first call leaves
        // remaining 6 and moves the cursor up by 4. A second call before the chunk is cleared
        // changes nothing.
        if (this.batchInFlightCommitted) return;
        template.deduct(this.batchInputs);
        this.batchRemainingUnits -= this.batchInFlightUnits;
        this.batchCursor += this.batchInFlightUnits;
        this.batchInFlightCommitted = true;
    }

    /**
     * Returns per-key inputs still held by this hatch: the recovered inputs plus the batch
     * remainder, optionally without the uncommitted in-flight chunk.
     */
    public Map<AEKey, Long> storedInputs(boolean excludeInFlight) {
        // Starts from a copy of the recovery map, so editing the result never alters
        // inputRecovery.
        Map<AEKey, Long> totals = new LinkedHashMap<>(this.inputRecovery);
        if (!this.hasBatchTask()) return totals;

        Map<AEKey, Long> remaining = Pp2mpTaskPlan.amounts(this.batchInputs);
        // Only an uncommitted chunk is subtracted, since a committed chunk has already been
        // deducted from batchInputs by commitBatchInputs.
        if (excludeInFlight && this.batchInFlightEndpointId != null && !this.batchInFlightCommitted) {
            // The chunk's share of the inputs is computed from the in-flight unit count relative
            // to the remaining unit count.
            KeyCounter[] inFlight = Pp2mpTaskBatch.scaleInputs(
                    this.batchInputs,
                    this.batchInFlightUnits,
                    this.batchRemainingUnits,
                    0L);
            // Only keys still present in the remainder are reduced; chunk keys missing from it are
            // ignored.
            Pp2mpTaskPlan.amounts(inFlight).forEach((key, amount) ->
                    remaining.computeIfPresent(key, (ignored, held) -> held - amount));
        }
        remaining.forEach((key, amount) -> {
            // Amounts that drop to zero or below are left out, so a chunk that takes a whole key
            // reports nothing for that key. Merging with addExact throws on long overflow instead
            // of wrapping.
            if (amount > 0L) {
                totals.merge(key, amount, Math::addExact);
            }
        });
        return totals;
    }

    /**
     * Moves the batch inputs into recovery, then clears the task. Refuses while a delivery
     * is unresolved.
     */
    public void recoverBatchInputs() {
        // The check throws before anything is changed, so the inputs of an undecided delivery are
        // never moved into recovery.
        if (this.batchInFlightEndpointId != null) {
            throw new IllegalStateException("Cannot cancel an unresolved batch delivery");
        }
        if (this.hasBatchTask()) {
            // Batch amounts are added to any existing recovery amounts; for example, 5 already
            // recovered plus 3 held gives 8. addExact throws on overflow.
            Map<AEKey, Long> extra = Pp2mpTaskPlan.amounts(this.batchInputs);
            extra.replaceAll((key, amount) -> Math.addExact(
                    this.inputRecovery.getOrDefault(key, 0L),
                    amount));
            this.inputRecovery.putAll(extra);
        }
        // Runs even when no task is live, which also wipes any partial task state.
        this.clearBatchTask();
    }

    private void writeBatchTask(CompoundTag tag, HolderLookup.Provider regs) {
        // Only these keys are removed. The other batch keys can remain in the tag, but reading
        // ignores them unless "BatchTaskPattern" is present.
        if (!this.hasBatchTask()) {
            tag.remove("BatchTaskPattern");
            tag.remove("BatchTaskInputs");
            tag.remove("BatchInFlightEndpoint");
            return;
        }
        // The pattern is stored as a stack with amount 1, and only its key is used on read.
        tag.put("BatchTaskPattern", GenericStack.writeTag(regs, new GenericStack(this.batchPattern, 1)));

        // Preserve the slot index of each input.
        ListTag list = new ListTag();
        for (int slot = 0; slot < this.batchInputs.length; slot++) {
            KeyCounter counter = this.batchInputs[slot];
            // Null slots write no entries, but they are still counted in the saved slot count.
            if (counter == null) {
                continue;
            }
            for (Object2LongMap.Entry<AEKey> entry : counter) {
                // Zero or negative counts are not written.
                if (entry.getLongValue() <= 0L) {
                    continue;
                }
                CompoundTag item = GenericStack.writeTag(regs, new GenericStack(entry.getKey(), entry.getLongValue()));
                item.putInt("BatchTaskSlot", slot);
                list.add(item);
            }
        }
        tag.put("BatchTaskInputs", list);
        // The length is saved separately so that empty trailing slots survive a reload.
        tag.putInt("BatchInputSlots", this.batchInputs.length);
        tag.putBoolean("BatchInFlightCommitted", this.batchInFlightCommitted);
        tag.putBoolean("BatchCancelRequested", this.batchCancelRequested);
        tag.putLong("BatchTaskTotalUnits", this.batchTotalUnits);
        tag.putLong("BatchTaskRemainingUnits", this.batchRemainingUnits);
        tag.putLong("BatchTaskCursor", this.batchCursor);
        // The root UUID is stored as two longs and rebuilt from them on read.
        tag.putLong("BatchTaskRootMost", this.batchRootId.getMostSignificantBits());
        tag.putLong("BatchTaskRootLeast", this.batchRootId.getLeastSignificantBits());
        // The in-flight fields are written only when an endpoint is set. On read, their presence
        // is detected through the endpoint string.
        if (this.batchInFlightEndpointId != null) {
            tag.putString("BatchInFlightEndpoint", this.batchInFlightEndpointId);
            tag.putLong("BatchInFlightUnits", this.batchInFlightUnits);
            tag.putLong("BatchInFlightCursor", this.batchInFlightCursor);
        } else {
            tag.remove("BatchInFlightEndpoint");
        }
    }

    private void readBatchTask(CompoundTag tag, HolderLookup.Provider regs) {
        // Resetting first means every early return below leaves no task loaded.
        this.clearBatchTask();
        if (!tag.contains("BatchTaskPattern", Tag.TAG_COMPOUND)) return;
        GenericStack patternStack = GenericStack.readTag(regs, tag.getCompound("BatchTaskPattern"));
        if (patternStack == null || !(patternStack.what() instanceof AEItemKey pattern)) return;
        ListTag list = tag.getList("BatchTaskInputs", Tag.TAG_COMPOUND);
        int slotCount = tag.getInt("BatchInputSlots");
        // A slot count outside 1 to 81 discards the whole stored task.
        if (slotCount <= 0 || slotCount > 81) return;
        KeyCounter[] inputs = new KeyCounter[slotCount];
        // Every slot gets a counter, unlike the saved array, which may have held nulls.
        for (int i = 0; i < inputs.length; i++) inputs[i] = new KeyCounter();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            GenericStack stack = GenericStack.readTag(regs, item);
            if (stack == null) {
                continue;
            }
            int slot = item.getInt("BatchTaskSlot");
            // Entries with non-positive amounts or out-of-range slots are dropped; for example,
            // with 9 slots an entry for slot 9 is skipped.
            if (stack.amount() > 0L && slot >= 0 && slot < inputs.length) {
                inputs[slot].add(stack.what(), stack.amount());
            }
        }
        this.batchPattern = pattern;
        this.batchInputs = inputs;
        this.batchInFlightCommitted = tag.getBoolean("BatchInFlightCommitted");
        this.batchCancelRequested = tag.getBoolean("BatchCancelRequested");
        this.batchTotalUnits = tag.getLong("BatchTaskTotalUnits");
        this.batchRemainingUnits = tag.getLong("BatchTaskRemainingUnits");
        this.batchCursor = tag.getLong("BatchTaskCursor");
        this.batchRootId = new UUID(tag.getLong("BatchTaskRootMost"), tag.getLong("BatchTaskRootLeast"));
        // Without an endpoint string, the in-flight fields keep the cleared values set at the
        // start.
        if (tag.contains("BatchInFlightEndpoint", Tag.TAG_STRING)) {
            this.batchInFlightEndpointId = tag.getString("BatchInFlightEndpoint");
            this.batchInFlightUnits = tag.getLong("BatchInFlightUnits");
            this.batchInFlightCursor = tag.getLong("BatchInFlightCursor");
        }
        // A final validity check: for example, a total of 0, or remaining 0 with no in-flight
        // chunk, discards everything just loaded.
        if (!this.hasBatchTask()) {
            this.clearBatchTask();
        }
    }

    // ==================== Public getters/setters ====================

    public Map<AEKey, Long> getInputRecovery() {
        // Returns the live map, so changes made by callers alter the state that is persisted.
        return this.inputRecovery;
    }

    public InputConfig getConfig() {
        return config;
    }

    public int getRoundRobinCursor() {
        return roundRobinCursor;
    }

    public AEItemKey getBatchPattern() {
        return batchPattern;
    }

    /**
     * Returns the live array rather than a copy.
     */
    public KeyCounter[] getBatchInputs() {
        return batchInputs;
    }

    public long getBatchTotalUnits() {
        return batchTotalUnits;
    }

    public long getBatchRemainingUnits() {
        return batchRemainingUnits;
    }

    public long getBatchCursor() {
        return batchCursor;
    }

    public UUID getBatchRootId() {
        return batchRootId;
    }

    public String getBatchInFlightEndpointId() {
        return batchInFlightEndpointId;
    }

    public long getBatchInFlightUnits() {
        return batchInFlightUnits;
    }

    public long getBatchInFlightCursor() {
        return batchInFlightCursor;
    }

    public boolean isBatchInFlightCommitted() {
        return batchInFlightCommitted;
    }

    public boolean isBatchCancelRequested() {
        return batchCancelRequested;
    }

    /**
     * None of these setters runs the save or update callbacks, so callers must mark the owner for
     * saving themselves.
     */
    public void setRoundRobinCursor(int roundRobinCursor) {
        this.roundRobinCursor = roundRobinCursor;
    }

    public void setBatchTotalUnits(long batchTotalUnits) {
        this.batchTotalUnits = batchTotalUnits;
    }

    public void setBatchRemainingUnits(long batchRemainingUnits) {
        this.batchRemainingUnits = batchRemainingUnits;
    }

    public void setBatchCursor(long batchCursor) {
        this.batchCursor = batchCursor;
    }

    public void setBatchCancelRequested(boolean batchCancelRequested) {
        this.batchCancelRequested = batchCancelRequested;
    }
}
