/*
 * Holds per-slot output directions and per-slot material output modes, packed into an array of
 * long words, with a codec for saved data and a stream codec for the network. Every constructed
 * instance passes through normalize. fromPacked turns any array with no explicit direction and no
 * explicit mode into the shared EMPTY. The with methods edit only their own region of a copy and
 * build a new value through fromPacked. equals and hashCode compare array contents.
 */
package org.evbevex.pattern;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.evbevex.core.pattern.DirectionHelper;
import org.evbevex.core.pattern.MaterialOutputAttrHelper;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.jetbrains.annotations.Nullable;

public final class MaterialOutputAttr {
    // 4 direction words (indexes 0-3) + 3 mode words (indexes 4-6).
    public static final MaterialOutputAttr EMPTY = new MaterialOutputAttr(new long[MaterialOutputAttrHelper.WORDS]);
    /**
     * Lists of 0 to WORDS longs are accepted. fromList pads a short list with zeros and turns null
     * entries into 0.
     */
    public static final Codec<MaterialOutputAttr> CODEC = Codec.LONG.listOf(0, MaterialOutputAttrHelper.WORDS)
            .xmap(MaterialOutputAttr::fromList, MaterialOutputAttr::toList);
    /**
     * The reader always reads WORDS varlongs, so it only pairs with the writer while toPacked
     * yields arrays of that length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MaterialOutputAttr> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                long[] packed = value.toPacked();
                for (long word : packed) {
                    buffer.writeVarLong(word);
                }
            },
            buffer -> {
                long[] packed = new long[MaterialOutputAttrHelper.WORDS];
                for (int i = 0; i < packed.length; i++) {
                    packed[i] = buffer.readVarLong();
                }
                return MaterialOutputAttr.fromPacked(packed);
            });

    private final long[] packed;

    /**
     * The constructor is private, so callers get instances from fromPacked or EMPTY.
     */
    private MaterialOutputAttr(long[] packed) {
        this.packed = MaterialOutputAttrHelper.normalize(packed);
    }

    public static MaterialOutputAttr fromPacked(long[] packed) {
        if (packed == null || packed.length == 0) {
            return EMPTY;
        }
        // 4 is the index where the mode words begin. An array with neither a set direction nor an
        // explicit mode collapses to EMPTY.
        if (!hasExplicitDirections(packed) && !MaterialOutputAttrHelper.containsExplicitMode(packed, 4)) {
            return EMPTY;
        }
        return new MaterialOutputAttr(packed);
    }

    private static boolean hasExplicitDirections(long[] packed) {
        for (int slot = 0; slot < DirectionHelper.SLOTS; slot++) {
            // A negative ordinal marks an unset slot.
            if (DirectionHelper.getOrdinal(packed, slot) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static MaterialOutputAttr fromList(List<Long> values) {
        long[] packed = new long[MaterialOutputAttrHelper.WORDS];
        for (int i = 0; i < Math.min(values.size(), packed.length); i++) {
            Long value = values.get(i);
            packed[i] = value == null ? 0L : value;
        }
        return fromPacked(packed);
    }

    private List<Long> toList() {
        List<Long> result = new ArrayList<>(packed.length);
        for (long word : packed) {
            result.add(word);
        }
        return result;
    }

    /**
     * Hands out a copy, so callers cannot change this instance's words.
     */
    public long[] toPacked() {
        return Arrays.copyOf(packed, packed.length);
    }

    @Nullable
    public Direction direction(int slot) {
        int ordinal = DirectionHelper.getOrdinal(packed, slot);
        // A stored ordinal indexes Direction.values(). An unset slot gives null.
        return ordinal < 0 ? null : Direction.values()[ordinal];
    }

    public boolean hasExplicitDirections() {
        return hasExplicitDirections(packed);
    }

    public MaterialOutputMode mode(int slot) {
        return MaterialOutputMode.fromId(MaterialOutputAttrHelper.getModeId(packed, slot, 4));
    }

    public MaterialOutputAttr withMode(int slot, MaterialOutputMode mode) {
        // A null mode is stored as NORMAL.
        MaterialOutputMode safeMode = mode == null ? MaterialOutputMode.NORMAL : mode;
        long[] modes = MaterialOutputAttrHelper.modeWords(packed);
        modes = MaterialOutputAttrHelper.withModeId(modes, slot, safeMode.id());
        long[] updated = MaterialOutputAttrHelper.normalize(this.packed);
        // The updated mode words are written from index 4 on, leaving the direction words as they
        // were.
        System.arraycopy(modes, 0, updated, 4, modes.length);
        return fromPacked(updated);
    }

    public MaterialOutputAttr withDirection(int slot, @Nullable Direction direction) {
        // An invalid slot returns this unchanged.
        if (DirectionHelper.invalidSlot(slot)) {
            return this;
        }
        long[] packed = Arrays.copyOf(this.packed, this.packed.length);
        // Code 0 clears the slot; otherwise the direction ordinal is stored offset by one.
        long[] words = DirectionHelper.withCode(MaterialOutputAttrHelper.directionWords(this.packed), slot,
                direction == null ? 0 : direction.ordinal() + 1);
        // Only the four direction words are overwritten. The mode words keep their values.
        System.arraycopy(words, 0, packed, 0, Math.min(words.length, 4));
        return fromPacked(packed);
    }

    public boolean isEmpty() {
        for (long word : packed) {
            if (word != 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        // Content equality makes two separately decoded values with the same words equal.
        return other instanceof MaterialOutputAttr data && Arrays.equals(this.packed, data.packed);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(packed);
    }
}
