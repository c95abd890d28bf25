// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    /**
     * NBT takes the tag as it is. Other formats (JSON) have no tag types, so there each tag is a [type id, value]
     * pair, and it reads back as the same tag.
     */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag tag) {
            return DataResult.success(ops instanceof NbtOps ? (T) tag.copy() : encode(ops, tag));
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success((CompoundTag) (ops instanceof NbtOps ? ((Tag) input).copy() : decode(ops, input)));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a compound tag: " + input);
            }
        }
    };

    /**
     * Keys keep insertion order here, while the real compound holds them in a hash map with no set
     * order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    private static <T> T encode(DynamicOps<T> ops, Tag tag) {
        T value;
        if (tag instanceof CompoundTag compound) {
            var map = new LinkedHashMap<String, T>();
            compound.tags.forEach((key, element) -> map.put(key, encode(ops, element)));
            value = ops.createMap(map);
        } else if (tag instanceof ListTag list) {
            value = ops.createList(list.list.stream().map(element -> encode(ops, element)).toList());
        } else {
            Object v = ((ValueTag) tag).value;
            value = v instanceof String s ? ops.createString(s) : v instanceof Number n ? ops.createNumeric(n)
                    : ops.createList((v instanceof int[] a ? Arrays.stream(a).asLongStream() : Arrays.stream((long[]) v))
                            .mapToObj(ops::createNumeric).toList());
        }
        return ops.createList(List.of(ops.createNumeric(tag.getId()), value));
    }

    private static <T> Tag decode(DynamicOps<T> ops, T input) {
        var pair = ops.getList(input).result().orElseThrow();
        byte id = ops.getNumberValue(pair.get(0)).result().orElseThrow().byteValue();
        T value = pair.get(1);
        switch (id) {
            case TAG_COMPOUND -> {
                var compound = new CompoundTag();
                ops.getMap(value).result().orElseThrow().forEach((key, element) -> compound.put(key, decode(ops, element)));
                return compound;
            }
            case TAG_LIST -> {
                var list = new ListTag();
                ops.getList(value).result().orElseThrow().forEach(element -> list.add(decode(ops, element)));
                return list;
            }
            case TAG_STRING -> {
                return new ValueTag(id, ops.getStringValue(value).result().orElseThrow());
            }
            case TAG_INT_ARRAY, TAG_LONG_ARRAY -> {
                long[] a = ops.getList(value).result().orElseThrow().stream()
                        .mapToLong(element -> ops.getNumberValue(element).result().orElseThrow().longValue()).toArray();
                return new ValueTag(id, id == TAG_LONG_ARRAY ? a : Arrays.stream(a).mapToInt(l -> (int) l).toArray());
            }
            default -> {
                Number n = ops.getNumberValue(value).result().orElseThrow();
                Number typed = switch (id) {
                    case TAG_BYTE -> (Number) n.byteValue();
                    case TAG_SHORT -> (Number) n.shortValue();
                    case TAG_INT -> (Number) n.intValue();
                    case TAG_LONG -> (Number) n.longValue();
                    case TAG_DOUBLE -> (Number) n.doubleValue();
                    // Float and byte array tags are unknown here, so they fail, though real NBT
                    // has both.
                    default -> throw new IllegalArgumentException("Unknown tag type " + id);
                };
                return new ValueTag(id, typed);
            }
        }
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public @Nullable Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putShort(String key, short value) {
        tags.put(key, new ValueTag(TAG_SHORT, value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new ValueTag(TAG_LONG_ARRAY, value));
    }

    /** Stored as four ints, like the real tag. */
    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Type 99 matches nothing here; the real compound takes 99 to mean any numeric tag.
     */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof int[] a && a.length == 4;
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof Number n ? n : 0;
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public short getShort(String key) {
        return number(key).shortValue();
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public String getString(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof String s ? s : "";
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof long[] a ? a : new long[0];
    }

    public UUID getUUID(String key) {
        int[] a = (int[]) ((ValueTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** An empty list when the key is missing, not a list, or holds elements of another type. */
    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.size() == 0 || l.elementType() == elementType) ? l : new ListTag();
    }

    /** Nested compounds and lists are copied too. */
    @Override
    public CompoundTag copy() {
        var copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints Java map text such as {a=1}; the real tag prints SNBT such as {a:1}.
        return tags.toString();
    }
}
