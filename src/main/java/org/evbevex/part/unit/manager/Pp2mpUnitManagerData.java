/*
 * Holds a unit manager part's state: its UnitConfig, the sync switch, the provider filter, and
 * task state made of planned materials and per-port assignments. A config arrives in one of two
 * ways: apply builds one from an InputConfig while sync is on, and update(UnitConfig) accepts an
 * explicit one only while sync is off. Each real change runs the save and update callbacks and
 * then pushes the config through eventSource. Config is saved with writeToNBT and readFromNBT.
 * Task state is saved separately through writeTaskState and readTaskState, which build on the
 * inherited writeTask and readTask.
 */
package org.evbevex.part.unit.manager;

import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.ItemLike;

import org.evbevex.core.part.ConfigCenter;
import org.evbevex.core.part.ConfigLocal;
import org.evbevex.core.part.ConfigSource;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.part.codec.GeneralPageAttrCodec;
import org.evbevex.part.codec.GeneralPageAttrPacket;
import org.evbevex.part.codec.UnitPageAttrCodec;
import org.evbevex.part.codec.UnitPageAttrPacket;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterData;
import org.evbevex.part.task.Pp2mpTaskData;
import org.evbevex.storage.PendingMaterial;

public class Pp2mpUnitManagerData extends Pp2mpTaskData implements ConfigCenter<UnitConfig>, ConfigLocal<InputConfig> {

    /**
     * 配置控制
     */
    private final ConfigSource<UnitConfig> eventSource = new ConfigSource<>();
    /**
     * Callbacks supplied by the owner; update(Runnable) runs both after every change.
     */
    private final Runnable markForSave;
    private final Runnable markForUpdate;


    private final Pp2mpProviderFilterData providerFilter;
    private final List<PendingMaterial> plannedSend = new ArrayList<>(); // 预计发送的物品量
    private boolean syncEnabled = true; // 默认true
    private UnitConfig config = UnitConfig.DEFAULT; // 设备控制配置
    /**
     * Keyed by port position string; the LinkedHashMap keeps insertion order when iterating.
     */
    private final Map<String, Pp2mpPortAssignment> portAssignments = new LinkedHashMap<>();

    public Pp2mpUnitManagerData(final ItemLike item, final Runnable markForSave, final Runnable markForUpdate) {
        this.markForSave = markForSave;
        this.markForUpdate = markForUpdate;
        this.providerFilter = new Pp2mpProviderFilterData(item, this::onProviderFilterChanged);
    }

    /**
     * A filter change saves, marks for update and re-pushes the current config, so listeners get
     * an event even though the config itself is unchanged.
     */
    private void onProviderFilterChanged() {
        markForSave.run();
        markForUpdate.run();
        push();
    }

    public ConfigSource<UnitConfig> eventSource() {
        return eventSource;
    }


    /**
     * 更新设备控制配置
     * @param config config
     */
    public void update(final UnitConfig config) {
        /*
          仅在 sync 为 false 的状态下接收数据更新
          若出现更新，则通过 eventSource 推送
         */
        if (!syncEnabled && config != null) {
            // The equality check skips saving and pushing when the incoming config matches the
            // current one.
            if (!this.config.equals(config)) {
                update(() -> this.config = config);
                push();
            }
        }
    }


    /**
     * Runs the mutation first so the save and update callbacks see the new state.
     */
    public void update(Runnable update) {
        update.run();
        markForSave.run();
        markForUpdate.run();
    }


    /**
     * 通过 eventSource 推送当前设备控制配置
     */
    @Override
    public void push() {
        // Fires the current config whether or not it changed since the last push.
        eventSource.firePush(config);
    }

    /**
     * 同步到 eventSource 中
     * @param inputConfig 设备控制配置
     */
    @Override
    public void apply(final InputConfig inputConfig) {
        if (syncEnabled) {
            // Only differs from the direct update path in that the config is derived from the
            // input side and accepted only while sync is on.
            var newConfig = new UnitConfig(inputConfig);
            if (!config.equals(newConfig)) {
                update(() -> this.config = newConfig);
                push();
            }
        }
    }

    /**
     * Only the config, sync flag and provider filter go here; planned materials and port
     * assignments are written by writeTaskState.
     */
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        var general = new CompoundTag();
        GeneralPageAttrCodec.write(general, config.general());
        var unit = new CompoundTag();
        UnitPageAttrCodec.write(unit, config.unit());

        // 总开关状态
        data.putBoolean("UnitManagerSyncedEnabled", syncEnabled);

        // ProviderFilter
        var providerFilter = new CompoundTag();
        this.providerFilter.writeToNBT(providerFilter, registries);
        data.put("ProviderFilter", providerFilter);

        // General 配置
        data.put("GeneralConfig", general);

        // Unit 配置
        data.put("UnitConfig", unit);
    }

    public void readFromNBT(final CompoundTag data, final HolderLookup.Provider registries) {
        providerFilter.readFromNBT(data.getCompound("ProviderFilter"), registries);
        var general = GeneralPageAttrCodec.read(data);
        var unit = UnitPageAttrCodec.read(data);

        // A missing key defaults to sync on, matching the field's initial value.
        syncEnabled = !data.contains("UnitManagerSyncedEnabled") || data.getBoolean("UnitManagerSyncedEnabled");
        config = UnitConfig.restore(
                GeneralPageAttrCodec.returnMode(general),
                UnitPageAttrCodec.breakPickup(unit),
                UnitPageAttrCodec.outputPortMode(unit),
                UnitPageAttrCodec.redstonePortParam(unit),
                GeneralPageAttrCodec.extractionParam(general),
                GeneralPageAttrCodec.blocking(general),
                GeneralPageAttrCodec.inputPrecheck(general));
    }

    public void writeTaskState(final CompoundTag data, final HolderLookup.Provider registries) {
        // Assignments and pending inputs are stored inside the compound returned by writeTask.
        var task = this.writeTask(data, registries);
        var assignments = new CompoundTag();
        portAssignments.forEach((pos, assignment) -> assignments.put(pos, assignment.write(registries)));
        task.put("PortAssignments", assignments);
        var pending = new ListTag();
        for (var material : plannedSend) {
            var entry = new CompoundTag();
            entry.put("PendingInputsStack", GenericStack.writeTag(registries, material.stack()));
            // The output mode is stored by id and read back with MaterialOutputMode.fromId.
            entry.putInt("PendingInputsMode", material.mode().id());
            entry.putInt("PendingInputsSlot", material.slot());
            pending.add(entry);
        }
        task.put("PendingInputs", pending);
    }

    public void readTaskState(final CompoundTag data, final HolderLookup.Provider registries) {
        var task = this.readTask(data, registries);
        // Both collections are cleared first so entries from before the read don't survive
        // alongside the loaded ones.
        portAssignments.clear();
        plannedSend.clear();
        // Only compound entries are read.
        var pending = task.getList("PendingInputs", Tag.TAG_COMPOUND);
        for (int i = 0; i < pending.size(); i++) {
            var entry = pending.getCompound(i);
            var stack = GenericStack.readTag(registries, entry.getCompound("PendingInputsStack"));
            int mode = entry.getInt("PendingInputsMode");
            int slot = entry.getInt("PendingInputsSlot");
            // Entries whose stack fails to decode or has a non-positive amount are dropped.
            if (stack != null && stack.amount() > 0) {
                plannedSend.add(new PendingMaterial(
                        stack,
                        MaterialOutputMode.fromId(mode),
                        slot
                ));
            }
        }
        // Assignments are restored only when at least one planned material survived; with nothing
        // pending, portAssignments stays empty.
        if (!plannedSend.isEmpty()) {
            var assignments = task.getCompound("PortAssignments");
            for (String pos : assignments.getAllKeys()) {
                portAssignments.put(pos, Pp2mpPortAssignment.read(assignments.getCompound(pos), registries));
            }
        }
    }



    /**
     * Field order must match readFromStream: the sync flag, then the general attributes, then the
     * unit attributes.
     */
    public void writeToStream(final RegistryFriendlyByteBuf data) {
        data.writeBoolean(syncEnabled);
        GeneralPageAttrPacket.write(data, config.general());
        UnitPageAttrPacket.write(data, config.unit());
    }

    /**
     * @return 是否需要重新渲染
     */
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        // The old values are kept only for the comparison in the return value.
        var oldSync = this.syncEnabled;
        this.syncEnabled = data.readBoolean();
        var oldConfig = this.config;
        var general = GeneralPageAttrPacket.read(data);
        var unit = UnitPageAttrPacket.read(data);
        this.config = UnitConfig.restore(
                        general.returnMode(),
                        unit.breakPickup(),
                        unit.outputPortMode(),
                        unit.redstonePortParam(),
                        general.extractionParam(),
                        general.blocking(),
                        general.inputPrecheck()
                );
        // For example, receiving the same config with the sync flag flipped returns true. The same
        // flag and an equal config return false.
        return oldSync != this.syncEnabled || !oldConfig.equals(this.config);

    }

    // region getters & setters

    public Pp2mpProviderFilterData getProviderFilter() { return this.providerFilter; }
    /**
     * Returns the live list, so callers change the planned state directly without triggering the
     * callbacks.
     */
    public List<PendingMaterial> getPlannedSend() { return this.plannedSend; }
    public boolean isSyncEnabled() { return this.syncEnabled; }
    /**
     * Runs no callbacks itself; the menu wraps it in update(Runnable) so the change is saved.
     */
    public void setSyncEnabled(boolean syncEnabled) { this.syncEnabled = syncEnabled; }
    public UnitConfig getConfig() { return this.config; }
    public Map<String, Pp2mpPortAssignment> getPortAssignments() { return this.portAssignments; }
    // endregion


}
