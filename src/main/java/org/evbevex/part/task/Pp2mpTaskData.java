/*
 * Keeps the persistent task state of one endpoint: the live task records keyed by id in start
 * order, the ids ready to be retired, a pending batch receipt, two recovery maps of key amounts, a
 * cancel flag, the most recently begun (delivery) task and the last retired one. The logic layer
 * changes the returned collections directly, then calls afterCompletion once records have been
 * removed. writeTask and readTask carry all of this under a nested "Task" tag, so a reload resumes
 * the same state.
 */
package org.evbevex.part.task;

import appeng.api.stacks.AEKey;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.evbevex.common.utils.MinecraftHelper;
import org.jetbrains.annotations.Nullable;

/*
 * 管线运行状态：多个任务共用一个接口，靠被动返还累计完成。
 */
public abstract class Pp2mpTaskData {
    /**
     * Insertion order is kept so that returned products are credited to older tasks first.
     */
    private final Map<UUID, Pp2mpTaskRecord> tasks = new LinkedHashMap<>();
    /**
     * Holds the ids whose records are no longer pending, or every id once a cancel is requested.
     * It is not saved and is rebuilt on load from each record's pending state.
     */
    private final Set<UUID> completions = new LinkedHashSet<>();
    private final Pp2mpTaskReceipt batchReceipt = new Pp2mpTaskReceipt();
    private final Map<AEKey, Long> inputRecovery = new LinkedHashMap<>();
    private final Map<AEKey, Long> extractionRecovery = new LinkedHashMap<>();
    private boolean cancelRequested;
    @Nullable
    private UUID deliveryId;
    @Nullable
    private UUID lastTaskId;

    /**
     * Rejects a reused id instead of overwriting a live record. The new task becomes the delivery
     * target and clears any earlier cancel. A record that is already not pending when created goes
     * straight into completions.
     */
    public void begin(Map<AEKey, Long> outputs, @Nullable AEKey primary, UUID id, @Nullable UUID converterId) {
        if (tasks.containsKey(id))
            throw new IllegalStateException("Duplicate endpoint task: " + id);
        addRecord(new Pp2mpTaskRecord(id, outputs, primary, converterId));
        deliveryId = id;
        cancelRequested = false;
    }

    public boolean isTaskActive() {
        return !tasks.isEmpty();
    }

    public void rememberCompletion(UUID id) {
        lastTaskId = id;
    }

    public boolean hasRecovery() {
        return !inputRecovery.isEmpty() || !extractionRecovery.isEmpty();
    }

    private void addRecord(Pp2mpTaskRecord record) {
        tasks.put(record.getId(), record);
        if (!record.pending())
            completions.add(record.getId());
    }

    /**
     * Drops the delivery id once its record is gone. Cancel and completions are reset only when no
     * task and no recovery remain, so a cancel stays in force until every leftover is drained.
     */
    public void afterCompletion() {
        if (deliveryId != null && !tasks.containsKey(deliveryId))
            deliveryId = null;
        if (tasks.isEmpty() && !hasRecovery()) {
            cancelRequested = false;
            completions.clear();
        }
    }

    /**
     * Returns the nested tag it has just stored under "Task".
     */
    protected final CompoundTag writeTask(CompoundTag data, HolderLookup.Provider registries) {
        var taskTag = new CompoundTag();
        taskTag.putBoolean("Cancel", cancelRequested);
        if (lastTaskId != null)
            taskTag.putUUID("Last", lastTaskId);
        if (deliveryId != null)
            taskTag.putUUID("Delivery", deliveryId);
        var records = new ListTag();
        for (var record : tasks.values())
            records.add(record.write(registries));
        taskTag.put("Records", records);
        taskTag.put("InputRecovery", MinecraftHelper.keyCountMap2listTag(inputRecovery, registries));
        taskTag.put("ExtractionRecovery", MinecraftHelper.keyCountMap2listTag(extractionRecovery, registries));
        batchReceipt.writeToNBT(taskTag);
        data.put("Task", taskTag);
        return taskTag;
    }

    /**
     * Clears tasks and completions before loading and skips any record tag that has no id.
     */
    protected final CompoundTag readTask(CompoundTag data, HolderLookup.Provider registries) {
        var taskTag = data.getCompound("Task");
        tasks.clear();
        completions.clear();
        cancelRequested = taskTag.getBoolean("Cancel");
        lastTaskId = taskTag.hasUUID("Last") ? taskTag.getUUID("Last") : null;
        deliveryId = taskTag.hasUUID("Delivery") ? taskTag.getUUID("Delivery") : null;
        if (taskTag.contains("Records", Tag.TAG_LIST)) {
            var records = taskTag.getList("Records", Tag.TAG_COMPOUND);
            for (int i = 0; i < records.size(); i++) {
                var record = Pp2mpTaskRecord.read(records.getCompound(i), registries);
                if (record != null)
                    addRecord(record);
            }
        } else if (taskTag.getBoolean("Active")) {
            // 旧格式：单个任务直接存在Task标签里
            var record = Pp2mpTaskRecord.read(taskTag, registries);
            // The single record read this way is made the delivery task.
            if (record != null) {
                addRecord(record);
                deliveryId = record.getId();
            }
        }
        MinecraftHelper.listTag2keyCountMap(taskTag, registries, "InputRecovery", inputRecovery);
        MinecraftHelper.listTag2keyCountMap(taskTag, registries, "ExtractionRecovery", extractionRecovery);
        // After a saved cancel, every loaded record is queued for retirement whether or not it is
        // still pending, as resetTaskState did before the save.
        if (cancelRequested)
            completions.addAll(tasks.keySet());
        batchReceipt.readFromNBT(taskTag);
        return taskTag;
    }

    /**
     * Returns the live map, not a copy; the logic layer adds and removes entries through it.
     */
    public Map<UUID, Pp2mpTaskRecord> getTasks() {
        return tasks;
    }

    public Set<UUID> getCompletions() {
        return completions;
    }

    public Pp2mpTaskReceipt getBatchReceipt() {
        return batchReceipt;
    }

    public Map<AEKey, Long> getInputRecovery() {
        return inputRecovery;
    }

    public Map<AEKey, Long> getExtractionRecovery() {
        return extractionRecovery;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    @Nullable
    public UUID getDeliveryId() {
        return deliveryId;
    }

    @Nullable
    public UUID getLastTaskId() {
        return lastTaskId;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }
}
