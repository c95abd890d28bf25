/*
 * Holds the output part's config, its sync switch and the inputs still waiting to be delivered,
 * grouped by side. While the switch is on, the config follows the input side through
 * apply(InputConfig) and a locally sent config is ignored; while it is off, the reverse holds.
 * Every accepted change runs the save, client-update and extractor-wake callbacks in that order.
 * NBT carries the config, the switch, the task and the pending inputs, while the network stream
 * carries only the switch and the config.
 */
package org.evbevex.part.output;

import appeng.api.stacks.AEKey;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.evbevex.common.utils.MinecraftHelper;
import org.evbevex.core.part.ConfigLocal;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputConfig;
import org.evbevex.core.part.OutputPageConfig;
import org.evbevex.part.codec.GeneralPageAttrCodec;
import org.evbevex.part.codec.GeneralPageAttrPacket;
import org.evbevex.part.codec.OutputPageAttrCodec;
import org.evbevex.part.codec.OutputPageAttrPacket;
import org.evbevex.part.task.Pp2mpTaskData;

public class Pp2mpOutputData extends Pp2mpTaskData implements ConfigLocal<InputConfig> {
    private final Runnable markForSave, markForUpdate, wakeExtractor;
    /**
     * Insertion order is kept so pending groups round-trip through NBT unchanged; a null key
     * stands for no side.
     */
    private final Map<Direction, Map<AEKey, Long>> pendingInputs = new LinkedHashMap<>();

    /**
     * Starts on, and NBT without the key also reads as on.
     */
    private boolean configSyncSwitch = true;
    private OutputConfig config = OutputConfig.DEFAULT;

    public Pp2mpOutputData(Runnable markForSave, Runnable markForUpdate, Runnable wakeExtractor) {
        this.markForSave = markForSave;
        this.markForUpdate = markForUpdate;
        this.wakeExtractor = wakeExtractor;
    }

    public void update(OutputConfig config) {
        // A local config is dropped while syncing is on, when it is null, or when it equals the
        // current one, so no needless save or wake happens.
        if (configSyncSwitch || config == null || this.config.equals(config)) return;
        update(() -> this.config = config);
    }

    public void update(Runnable update) {
        update.run();
        markForSave.run();
        markForUpdate.run();
        wakeExtractor.run();
    }

    @Override
    public void apply(InputConfig config) {
        // With syncing off, configs pushed from the input side are ignored.
        if (!configSyncSwitch) return;

        // The output config is derived from the input config and replaces the current one only
        // when they differ.
        OutputConfig newConfig = new OutputConfig(config);
        if (!this.config.equals(newConfig)) update(() -> this.config = newConfig);
    }

    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        CompoundTag generalData = new CompoundTag();
        GeneralPageAttrCodec.write(generalData, config.general());
        CompoundTag outputData = new CompoundTag();
        OutputPageAttrCodec.write(outputData, config.output());
        data.putBoolean("OutputSyncedEnabled", configSyncSwitch);
        data.put("GeneralConfig", generalData);
        data.put("OutputConfig", outputData);
        // Pending inputs are nested inside the compound returned by writeTask, not at the top
        // level of the data.
        CompoundTag task = writeTask(data, registries);
        ListTag pending = new ListTag();
        for (var entry : pendingInputs.entrySet()) {
            CompoundTag group = new CompoundTag();
            // A null side is written as -1. On read, -1 or any out-of-range index maps back to
            // null, and valid indexes map back to their Direction.
            group.putInt("Side", entry.getKey() == null ? -1 : entry.getKey().ordinal());
            group.put("Stacks", MinecraftHelper.keyCountMap2listTag(entry.getValue(), registries));
            pending.add(group);
        }
        task.put("PendingInputs", pending);
    }

    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        CompoundTag general = GeneralPageAttrCodec.read(data);
        CompoundTag output = OutputPageAttrCodec.read(data);
        // The config is rebuilt from the general and output pages only; fields of OutputConfig not
        // listed here are not read back from NBT.
        config = OutputConfig.restore(GeneralPageAttrCodec.returnMode(general), OutputPageAttrCodec.productExtraction(output),
            GeneralPageAttrCodec.extractionParam(general), GeneralPageAttrCodec.blocking(general), GeneralPageAttrCodec.inputPrecheck(general));
        // A missing key defaults to syncing on, matching the field's initial value.
        configSyncSwitch = !data.contains("OutputSyncedEnabled") || data.getBoolean("OutputSyncedEnabled");
        CompoundTag task = readTask(data, registries);
        pendingInputs.clear();
        ListTag pending = task.getList("PendingInputs", Tag.TAG_COMPOUND);
        for (int index = 0; index < pending.size(); index++) {
            CompoundTag group = pending.getCompound(index);
            int side = group.getInt("Side");
            var direction = side >= 0 && side < Direction.values().length ? Direction.values()[side] : null;
            Map<AEKey, Long> stacks = new LinkedHashMap<>();
            MinecraftHelper.listTag2keyCountMap(group, registries, "Stacks", stacks);
            // Groups that decode to no stacks are skipped, so an empty side never reappears as an
            // entry.
            if (!stacks.isEmpty()) pendingInputs.put(direction, stacks);
        }
    }

    public void writeToStream(RegistryFriendlyByteBuf data) {
        data.writeBoolean(configSyncSwitch);
        GeneralPageAttrPacket.write(data, config.general());
        OutputPageAttrPacket.write(data, config.output());
    }

    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean oldSync = configSyncSwitch;
        configSyncSwitch = data.readBoolean();
        OutputConfig oldConfig = config;
        GeneralPageConfig general = GeneralPageAttrPacket.read(data);
        OutputPageConfig output = OutputPageAttrPacket.read(data);
        config = OutputConfig.restore(general.returnMode(), output.productExtraction(),
            general.extractionParam(), general.blocking(), general.inputPrecheck());
        // Reports a change when either the switch or the config differs from before the read.
        return oldSync != configSyncSwitch || !oldConfig.equals(config);
    }

    /**
     * Returns the live map, so a caller's edits change what is saved.
     */
    public Map<Direction, Map<AEKey, Long>> getPendingInputs() {
        return pendingInputs;
    }

    public boolean isConfigSyncSwitch() {
        return configSyncSwitch;
    }

    /**
     * Assigns the field directly, running none of the three callbacks.
     */
    public void setConfigSyncSwitch(boolean configSyncSwitch) {
        this.configSyncSwitch = configSyncSwitch;
    }

    public OutputConfig getConfig() {
        return config;
    }
}
