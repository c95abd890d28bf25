/*
 * Sends the unit settings page over the network. read must consume the fields in exactly the order
 * write produced them: the flag, two VarInt mode ids, then strength, pulse period and pulse width
 * as ints.
 */
package org.evbevex.part.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;

public interface UnitPageAttrPacket {
    static void write(RegistryFriendlyByteBuf data, UnitPageConfig config) {
        data.writeBoolean(config.breakPickup());
        data.writeVarInt(config.outputPortMode().id);
        data.writeVarInt(config.redstonePortParam().getMode().id);
        // These short values are widened to ints here and cast back to short in read, so they come
        // through unchanged.
        data.writeInt(config.redstonePortParam().getStrength());
        data.writeInt(config.redstonePortParam().getPulsePeriod());
        data.writeInt(config.redstonePortParam().getPulseWidth());
    }

    static UnitPageConfig read(RegistryFriendlyByteBuf data) {
        var breakPickup = data.readBoolean();
        var oPortMode = OutputPortMode.null2defaultOf(data.readVarInt());
        var rsMode = RedstoneMode.null2defaultOf(data.readVarInt());
        var rsStrength = (short) data.readInt();
        // The period is read before the width to match write, even though RedstonePortParam.of
        // below takes the width first.
        var rsPulsePeriod = (short) data.readInt();
        var rsPulseWidth = (short) data.readInt();
        return new UnitPageConfig(breakPickup, oPortMode, RedstonePortParam.of(rsMode, rsStrength, rsPulseWidth, rsPulsePeriod));
    }
}
