// Stand-in for AE2's appeng.api.stacks.AEKey: only the members this mod calls.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AEKey {
    private static final String TYPE_FIELD = "#t";

    /** Map form: "#t" holds the key type's id, the other fields are the type's own. */
    public static final Codec<AEKey> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, AEKey key) {
            Map<String, T> out = new LinkedHashMap<>();
            out.put(TYPE_FIELD, ops.createString(key.getType().getId().toString()));
            return key.encodeFields(ops, out).map(v -> ops.createMap(out));
        }

        @Override
        public <T> DataResult<AEKey> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                var typeId = map.get(TYPE_FIELD);
                if (typeId == null) {
                    return DataResult.error(() -> "Missing key type");
                }
                return ops.getStringValue(typeId).flatMap(id -> {
                    var type = AEKeyTypes.get(ResourceLocation.parse(id));
                    return type == null ? DataResult.error(() -> "Unknown key type " + id) : type.decodeFields(ops, map);
                });
            });
        }
    };

    public abstract AEKeyType getType();

    /** The item or fluid, ignoring components. */
    public abstract Object getPrimaryKey();

    public abstract ResourceLocation getId();

    /** Amounts are written in the key type's own unit, without rounding. */
    public String formatAmount(long amount, AmountFormat format) {
        // The format argument is ignored here, whereas AE2 uses it, for example to shorten large
        // amounts shown in slots.
        return Long.toString(amount);
    }

    public final String getModId() {
        return getId().getNamespace();
    }

    public abstract Component getDisplayName();

    public final long getAmountPerOperation() {
        return getType().getAmountPerOperation();
    }

    /** Same primary key; IGNORE_ALL, the only mode used, ignores components. */
    public final boolean fuzzyEquals(AEKey other, FuzzyMode fuzzyMode) {
        return other != null && getPrimaryKey() == other.getPrimaryKey();
    }

    /** Adds what a broken machine holding amount of this key drops; keys with no item form drop nothing. */
    public abstract void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos);

    protected abstract <T> DataResult<Void> encodeFields(DynamicOps<T> ops, Map<String, T> out);

    protected abstract void writeToPacket(RegistryFriendlyByteBuf buffer);

    public final CompoundTag toTagGeneric(HolderLookup.Provider registries) {
        // The registries argument is unused: encoding goes through plain NbtOps, where AE2 encodes
        // with a registry-aware context built from it.
        return (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, this).result()
                .orElseThrow(() -> new IllegalStateException("Cannot save " + this));
    }

    @Nullable
    public static AEKey fromTagGeneric(HolderLookup.Provider registries, CompoundTag tag) {
        return CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(null);
    }

    public static void writeKey(RegistryFriendlyByteBuf buffer, AEKey key) {
        buffer.writeResourceLocation(key.getType().getId());
        key.writeToPacket(buffer);
    }

    public static AEKey readKey(RegistryFriendlyByteBuf buffer) {
        var id = buffer.readResourceLocation();
        var type = AEKeyTypes.get(id);
        if (type == null) {
            throw new IllegalStateException("Unknown key type " + id);
        }
        return type.readFromPacket(buffer);
    }

    public static void writeOptionalKey(RegistryFriendlyByteBuf buffer, @Nullable AEKey key) {
        buffer.writeBoolean(key != null);
        if (key != null) {
            writeKey(buffer, key);
        }
    }

    @Nullable
    public static AEKey readOptionalKey(RegistryFriendlyByteBuf buffer) {
        return buffer.readBoolean() ? readKey(buffer) : null;
    }
}
