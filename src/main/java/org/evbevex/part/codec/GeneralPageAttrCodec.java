/*
 * Saves the general settings page into an NBT CompoundTag and reads it back one field at a time.
 * write puts the return mode id, the extraction interval and quantity, and the two flags as flat
 * keys. read returns the compound nested under CONFIG_GENERAL, and the getters pull each value out
 * of such a tag. When a key is absent, each getter falls back to a default, so tags saved without
 * the newer keys still load.
 */
package org.evbevex.part.codec;

import net.minecraft.nbt.CompoundTag;

import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.unit.ReturnMode;

public class GeneralPageAttrCodec {
    public static final String CONFIG_GENERAL = "GeneralConfig";
    private static final String CONFIG_GENERAL_RETURN_MODE = "GeneralReturnMode";
    private static final String CONFIG_GENERAL_EXTRACTION_INTERVAL = "GeneralExtractionInterval";
    private static final String CONFIG_GENERAL_EXTRACTION_QUANTITY = "GeneralExtractionQuantity";
    private static final String BLOCKING = "Blocking";
    private static final String INPUT_PRECHECK = "InputPrecheck";

    public static void write(CompoundTag data, GeneralPageConfig config) {
        data.putInt(CONFIG_GENERAL_RETURN_MODE, config.returnMode().id);
        // The interval is stored as a short and the quantity as an int, and extractionParam reads
        // them back with the same types.
        data.putShort(CONFIG_GENERAL_EXTRACTION_INTERVAL,config.extractionParam().getInterval());
        data.putInt(CONFIG_GENERAL_EXTRACTION_QUANTITY,config.extractionParam().getQuantity());
        data.putBoolean(BLOCKING, config.blocking());
        data.putBoolean(INPUT_PRECHECK, config.inputPrecheck());
    }


    public static CompoundTag read(CompoundTag data) {
        // An absent key yields an empty compound rather than null, so each getter then takes its
        // missing-key path.
        return data.getCompound(CONFIG_GENERAL);
    }


    public static ReturnMode returnMode(CompoundTag data) {
        // An absent key reads as 0, and that 0 is handed to null2defaultOf like any stored id.
        int id = data.getInt(CONFIG_GENERAL_RETURN_MODE);
        return ReturnMode.null2defaultOf(id);
    }

    /**
     * 旧存档没有该字段时默认开启。
     */
    public static boolean blocking(CompoundTag data) {
        // Only an absent key falls back to true; a stored false still returns false.
        return !data.contains(BLOCKING) || data.getBoolean(BLOCKING);
    }

    /**
     * 旧存档没有该字段时默认开启。
     */
    public static boolean inputPrecheck(CompoundTag data) {
        return !data.contains(INPUT_PRECHECK) || data.getBoolean(INPUT_PRECHECK);
    }

    public static ProductExtractionParam extractionParam(CompoundTag data) {
        ProductExtractionParam def = InputConfig.DEFAULT.general().extractionParam();
        // Each field falls back on its own, so a tag holding only the interval gets that interval
        // with the default quantity.
        short interval = data.contains(CONFIG_GENERAL_EXTRACTION_INTERVAL) ? data.getShort(CONFIG_GENERAL_EXTRACTION_INTERVAL) : def.getInterval();
        int quantity = data.contains(CONFIG_GENERAL_EXTRACTION_QUANTITY) ? data.getInt(CONFIG_GENERAL_EXTRACTION_QUANTITY) : def.getQuantity();
        return new ProductExtractionParam(interval, quantity);
    }


}
