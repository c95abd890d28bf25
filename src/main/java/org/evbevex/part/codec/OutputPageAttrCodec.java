/*
 * Saves the output page's single product-extraction flag as an NBT boolean; read returns the
 * compound nested under CONFIG_OUTPUT for productExtraction to query.
 */
package org.evbevex.part.codec;

import net.minecraft.nbt.CompoundTag;

import org.evbevex.core.part.OutputPageConfig;

public class OutputPageAttrCodec {
    public static final String CONFIG_OUTPUT = "OutputConfig";
    private static final String CONFIG_OUTPUT_PRODUCT_EXTRACTION = "OutputProductExtraction";

    public static void write(CompoundTag data, OutputPageConfig config) {
        data.putBoolean(CONFIG_OUTPUT_PRODUCT_EXTRACTION, config.productExtraction());
    }


    public static CompoundTag read(CompoundTag data) {
        return data.getCompound(CONFIG_OUTPUT);
    }

    public static boolean productExtraction(CompoundTag data) {
        // Unlike the general page flags, an absent key here reads as false.
        return data.getBoolean(CONFIG_OUTPUT_PRODUCT_EXTRACTION);
    }


}
