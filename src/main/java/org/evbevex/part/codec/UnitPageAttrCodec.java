/*
 * Saves the unit settings page into an NBT CompoundTag: the break pickup flag, the output port
 * mode id and four redstone port values, all as flat keys. read returns the compound nested under
 * CONFIG_UNIT, and the getters rebuild each value from such a tag. Missing keys fall back to the
 * unit settings in InputConfig.DEFAULT. The two mode ids are the exception: an absent id reads as
 * 0 and still goes through null2defaultOf.
 */
package org.evbevex.part.codec;

import net.minecraft.nbt.CompoundTag;

import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;

public class UnitPageAttrCodec {
    public static final String CONFIG_UNIT = "UnitConfig";
    private static final String CONFIG_UNIT_BREAK_PICKUP = "UnitBreakPickup";
    private static final String CONFIG_UNIT_OUTPUT_PORT_MODE = "UnitOutputPortMode";
    private static final String CONFIG_UNIT_REDSTONE_PORT_PARAM_REDSTONE_MODE = "UnitRedstonePortParamRedstoneMode";
    private static final String CONFIG_UNIT_REDSTONE_PORT_PARAM_STRENGTH = "UnitRedstonePortParamStrength";
    private static final String CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_WIDTH = "UnitRedstonePortParamPulseWidth";
    private static final String CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_PERIOD = "UnitRedstonePortParamPulsePeriod";

    public static void write(CompoundTag data, UnitPageConfig config) {
        data.putBoolean(CONFIG_UNIT_BREAK_PICKUP, config.breakPickup());
        data.putInt(CONFIG_UNIT_OUTPUT_PORT_MODE,config.outputPortMode().id);
        data.putInt(CONFIG_UNIT_REDSTONE_PORT_PARAM_REDSTONE_MODE,config.redstonePortParam().getMode().id);
        // Strength, pulse width and pulse period are stored as shorts and read back with getShort.
        data.putShort(CONFIG_UNIT_REDSTONE_PORT_PARAM_STRENGTH,config.redstonePortParam().getStrength());
        data.putShort(CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_WIDTH,config.redstonePortParam().getPulseWidth());
        data.putShort(CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_PERIOD,config.redstonePortParam().getPulsePeriod());
    }


    public static CompoundTag read(CompoundTag data) {
        // An absent key gives an empty compound, so every getter then takes its missing-key path.
        return data.getCompound(CONFIG_UNIT);
    }
    public static boolean breakPickup(CompoundTag data) {
        return data.contains(CONFIG_UNIT_BREAK_PICKUP)
                ? data.getBoolean(CONFIG_UNIT_BREAK_PICKUP)
                : InputConfig.DEFAULT.unit().breakPickup();
    }
    public static OutputPortMode outputPortMode(CompoundTag data) {
        // An absent key reads as 0 and is passed to null2defaultOf just like a stored id.
        int id = data.getInt(CONFIG_UNIT_OUTPUT_PORT_MODE);
        return OutputPortMode.null2defaultOf(id);
    }
    public static RedstonePortParam redstonePortParam(CompoundTag data) {
        var defaultRedstonePortParam = InputConfig.DEFAULT.unit().redstonePortParam();
        int id = data.getInt(CONFIG_UNIT_REDSTONE_PORT_PARAM_REDSTONE_MODE);
        // Each redstone value falls back separately: a tag that holds only the strength keeps it
        // and takes width and period from the default.
        short strength = data.contains(CONFIG_UNIT_REDSTONE_PORT_PARAM_STRENGTH) ? data.getShort(CONFIG_UNIT_REDSTONE_PORT_PARAM_STRENGTH) : defaultRedstonePortParam.getStrength();
        short pulseWidth = data.contains(CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_WIDTH) ? data.getShort(CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_WIDTH) : defaultRedstonePortParam.getPulseWidth();
        short pulsePeriod = data.contains(CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_PERIOD) ? data.getShort(CONFIG_UNIT_REDSTONE_PORT_PARAM_PULSE_PERIOD) : defaultRedstonePortParam.getPulsePeriod();
        // of takes the width before the period, matching the order of the local variables above.
        return RedstonePortParam.of(RedstoneMode.null2defaultOf(id),strength,pulseWidth,pulsePeriod);
    }


}
