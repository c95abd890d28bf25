/*
 * Sends the general settings page over the network. read must consume the fields in the order and
 * encoding that write produces them: return mode as a VarInt, interval as a short, quantity as an
 * int, then the two flags.
 */
package org.evbevex.part.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.unit.ReturnMode;

public interface GeneralPageAttrPacket {
    static void write(RegistryFriendlyByteBuf data, GeneralPageConfig config) {
        data.writeVarInt(config.returnMode().id);
        data.writeShort(config.extractionParam().getInterval());
        data.writeInt(config.extractionParam().getQuantity());
        data.writeBoolean(config.blocking());
        data.writeBoolean(config.inputPrecheck());
    }

    static GeneralPageConfig read(RegistryFriendlyByteBuf data) {
        var returnMode = ReturnMode.null2defaultOf(data.readVarInt());
            short interval = data.readShort();
            int quantity = data.readInt();
        var extractionParam = ProductExtractionParam.of(interval, quantity);
        // Java evaluates arguments left to right, so the two booleans are taken in the same order
        // write sent them.
        return new GeneralPageConfig(returnMode,extractionParam, data.readBoolean(), data.readBoolean());
    }
}
