// Stand-in helper for Minecraft's primitive NBT tags (byte, short, int, long, string, int/long arrays) in one type.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Objects.deepEquals(t.value, value);
    }

    @Override
    public int hashCode() {
        return 31 * id + Arrays.deepHashCode(new Object[] {value});
    }

    @Override
    public String toString() {
        // Prints bare values; real tags print SNBT, such as 1b, 5L or quoted strings.
        return value instanceof long[] a ? Arrays.toString(a)
                : value instanceof int[] a ? Arrays.toString(a) : String.valueOf(value);
    }
}
