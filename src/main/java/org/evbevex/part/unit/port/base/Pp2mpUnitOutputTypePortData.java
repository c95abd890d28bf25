/*
 * Holds the output-type port's settings: the sync flag, priority, output mode and input precheck.
 * While sync is enabled, apply copies mode and precheck from a unit config, wrapping the change in
 * the base class's update. The constructor hands the save and update callbacks to that base class.
 * The same four fields are written to NBT and to the network stream in a fixed order, and
 * readFromStream reports whether any of them changed.
 */
package org.evbevex.part.unit.port.base;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.evbevex.core.part.ConfigLocal;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.unit.OutputPortMode;

public class Pp2mpUnitOutputTypePortData extends Pp2mpUnitPortData implements ConfigLocal<UnitConfig> {
    /**
     * Sync starts on and priority starts at 0. Mode and precheck start from UnitConfig.DEFAULT.
     */
    private boolean syncEnabled = true;
    private int priority = 0;
    private OutputPortMode outputPortMode = UnitConfig.DEFAULT.unit().outputPortMode();
    private boolean inputPrecheck = UnitConfig.DEFAULT.general().inputPrecheck();

    public Pp2mpUnitOutputTypePortData(Runnable markForSave, Runnable markForUpdate) {
        super(markForSave, markForUpdate);
    }

    @Override
    public void apply(UnitConfig config) {
        var newMode = config.unit().outputPortMode();
        var newInputPrecheck = config.general().inputPrecheck();
        // update is called only when sync is on and the mode or the precheck actually differs from
        // the config's value.
        if (syncEnabled && (outputPortMode != newMode || inputPrecheck != newInputPrecheck)) {
            update(() -> {
                outputPortMode = newMode;
                inputPrecheck = newInputPrecheck;
            });
        }
    }

    public void writeToNBT(CompoundTag data) {
        data.putBoolean("UnitPortSyncedEnabled", syncEnabled);
        data.putInt("Priority", priority);
        data.putInt("OutputPortMode", outputPortMode.id);
        data.putBoolean("InputPrecheck", inputPrecheck);
    }

    public void readFromNBT(CompoundTag data) {
        // When a boolean key is absent, it reads as true, matching the field defaults. An absent
        // Priority reads 0 through getInt.
        syncEnabled = !data.contains("UnitPortSyncedEnabled") || data.getBoolean("UnitPortSyncedEnabled");
        priority = data.getInt("Priority");
        outputPortMode = OutputPortMode.null2defaultOf(data.getInt("OutputPortMode"));
        inputPrecheck = !data.contains("InputPrecheck") || data.getBoolean("InputPrecheck");
    }

    /**
     * The order here must match readFromStream: boolean, int, var-int mode id, boolean.
     */
    public void writeToStream(RegistryFriendlyByteBuf data) {
        data.writeBoolean(syncEnabled);
        data.writeInt(priority);
        data.writeVarInt(outputPortMode.id);
        data.writeBoolean(inputPrecheck);
    }

    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        var oldSyncSwitch = syncEnabled;
        syncEnabled = data.readBoolean();
        var oldPriority = priority;
        priority = data.readInt();
        var oldOutputPortMode = outputPortMode;
        outputPortMode = OutputPortMode.null2defaultOf(data.readVarInt());
        var oldInputPrecheck = inputPrecheck;
        inputPrecheck = data.readBoolean();
        // Returns true if any of the four values differs from its value before the read. For
        // example, a packet that changes only priority from 0 to 5 returns true.
        return oldSyncSwitch != syncEnabled || oldPriority != priority || oldOutputPortMode != outputPortMode
                || oldInputPrecheck != inputPrecheck;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public OutputPortMode getOutputPortMode() {
        return outputPortMode;
    }

    public void setOutputPortMode(OutputPortMode outputPortMode) {
        this.outputPortMode = outputPortMode;
    }

    public boolean isInputPrecheck() {
        return inputPrecheck;
    }

    public void setInputPrecheck(boolean inputPrecheck) {
        this.inputPrecheck = inputPrecheck;
    }
}
