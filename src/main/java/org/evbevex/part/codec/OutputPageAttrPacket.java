/*
 * Sends the output page's one flag as a single boolean, so the payload holds exactly one field.
 */
package org.evbevex.part.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.evbevex.core.part.OutputPageConfig;

public interface OutputPageAttrPacket {
    static void write(RegistryFriendlyByteBuf data, OutputPageConfig config) {
        data.writeBoolean(config.productExtraction());
    }

    static OutputPageConfig read(RegistryFriendlyByteBuf data) {
        return new OutputPageConfig(data.readBoolean());
    }
}
