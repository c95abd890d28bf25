// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    /** Byte, Short, Integer, Long and Double keep their own tag type; other numbers are not needed here. */
    @Override
    public Tag createNumeric(Number value) {
        // The real NbtOps makes every such number a double tag; here Float and other types fall to
        // a long tag, dropping any fraction.
        byte id = value instanceof Byte ? Tag.TAG_BYTE : value instanceof Short ? Tag.TAG_SHORT
                : value instanceof Integer ? Tag.TAG_INT : value instanceof Double ? Tag.TAG_DOUBLE : Tag.TAG_LONG;
        return new ValueTag(id, id == Tag.TAG_LONG ? (Number) value.longValue() : value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ValueTag(Tag.TAG_BYTE, (byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new ValueTag(Tag.TAG_STRING, value);
    }

    @Override
    public Tag createList(List<Tag> values) {
        var list = new ListTag();
        for (Tag value : values) {
            if (!list.add(value)) throw new IllegalArgumentException("An NBT list holds one tag type only");
        }
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        var compound = new CompoundTag();
        values.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof ValueTag t && t.value instanceof Number n ? DataResult.success(n)
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof ValueTag t && t.value instanceof String s ? DataResult.success(s)
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag l ? DataResult.success(new ArrayList<>(l.list))
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        return input instanceof CompoundTag c ? DataResult.success(new LinkedHashMap<>(c.tags))
                : DataResult.error(() -> "Not a map: " + input);
    }
}
