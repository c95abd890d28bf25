/*
 * Immutable transfer settings for one IO port: a CellTransferMode plus a bit set of enabled output
 * sides, where bit n stands for the side with ordinal n. Each change returns a new instance, and
 * the values can be saved to NBT under one nested tag or written to a network buffer.
 */
package org.evbevex.ioport;

import appeng.api.orientation.RelativeSide;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.evbevex.core.ioport.CellTransferMode;

public record IoPortTransferData(CellTransferMode mode, int sides) {

    public static final IoPortTransferData DEFAULT = new IoPortTransferData(CellTransferMode.SLOTS, 0);

    private static final String KEY = "ae2bc:cell_transfer";
    private static final String MODE = "mode";
    private static final String SIDES = "sides";
    /**
     * Has one bit per RelativeSide; the compact constructor ANDs with it, so stray higher bits
     * from NBT, the network or any caller are dropped.
     */
    private static final int SIDE_MASK = (1 << RelativeSide.values().length) - 1;

    public IoPortTransferData {
        sides &= SIDE_MASK;
    }

    public boolean enabled(RelativeSide side) {
        return (sides & 1 << side.ordinal()) != 0;
    }

    public IoPortTransferData nextMode() {
        return new IoPortTransferData(mode.next(), sides);
    }

    public IoPortTransferData toggle(RelativeSide side) {
        // XOR flips one bit: toggling ordinal 2 on sides 0b0001 gives 0b0101, and toggling it
        // again gives 0b0001.
        return new IoPortTransferData(mode, sides ^ 1 << side.ordinal());
    }

    public IoPortTransferData clearSides() {
        return new IoPortTransferData(mode, 0);
    }

    public void save(CompoundTag root) {
        var tag = new CompoundTag();
        tag.putString(MODE, mode.id());
        tag.putInt(SIDES, sides);
        root.put(KEY, tag);
    }

    public static IoPortTransferData load(CompoundTag root) {
        // getCompound yields an empty tag when the key is missing, so sides falls back to 0.
        var tag = root.getCompound(KEY);
        return new IoPortTransferData(CellTransferMode.fromId(tag.getString(MODE)), tag.getInt(SIDES));
    }

    public void write(RegistryFriendlyByteBuf buffer) {
        // The mode travels as its enum ordinal, so both sides need the same CellTransferMode
        // order; sides goes as one byte and is read back unsigned.
        buffer.writeEnum(mode);
        buffer.writeByte(sides);
    }

    public static IoPortTransferData read(RegistryFriendlyByteBuf buffer) {
        return new IoPortTransferData(buffer.readEnum(CellTransferMode.class), buffer.readUnsignedByte());
    }
}
