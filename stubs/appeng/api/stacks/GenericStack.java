// Stand-in for AE2's appeng.api.stacks.GenericStack: a key with an amount, and its tag, buffer and codec forms.
package appeng.api.stacks;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import org.jetbrains.annotations.Nullable;

public record GenericStack(AEKey what, long amount) {
    private static final String AMOUNT_FIELD = "#c";

    /** The key's map form plus "#c" for the amount. */
    public static final Codec<GenericStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, GenericStack stack) {
            return AEKey.CODEC.encodeStart(ops, stack.what()).flatMap(key -> ops.getMap(key)).map(map -> {
                var out = new LinkedHashMap<>(map);
                out.put(AMOUNT_FIELD, ops.createNumeric(stack.amount()));
                return ops.createMap(out);
            });
        }

        @Override
        public <T> DataResult<GenericStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                var amount = map.get(AMOUNT_FIELD);
                if (amount == null) {
                    return DataResult.error(() -> "Missing amount");
                }
                return ops.getNumberValue(amount).flatMap(n -> AEKey.CODEC.parse(ops, input)
                        .map(key -> new GenericStack(key, n.longValue())));
            });
        }
    };

    /** Empty slots are written as empty maps; entries that cannot be read come back as null. */
    public static final Codec<List<GenericStack>> FAULT_TOLERANT_NULLABLE_LIST_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<GenericStack> stacks) {
            var out = new ArrayList<T>();
            for (var stack : stacks) {
                if (stack == null) {
                    out.add(ops.createMap(new LinkedHashMap<>()));
                } else {
                    var encoded = CODEC.encodeStart(ops, stack);
                    if (encoded.isError()) {
                        return encoded;
                    }
                    out.add(encoded.result().orElseThrow());
                }
            }
            return DataResult.success(ops.createList(out));
        }

        @Override
        public <T> DataResult<List<GenericStack>> parse(DynamicOps<T> ops, T input) {
            return ops.getList(input).map(list -> {
                var out = new ArrayList<GenericStack>();
                for (var element : list) {
                    out.add(CODEC.parse(ops, element).result().orElse(null));
                }
                return out;
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, GenericStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                AEKey.writeKey(buffer, stack.what());
                buffer.writeVarLong(stack.amount());
            },
            buffer -> new GenericStack(AEKey.readKey(buffer), buffer.readVarLong()));

    @Nullable
    public static GenericStack fromItemStack(ItemStack stack) {
        return stack.isEmpty() ? null : new GenericStack(AEItemKey.of(stack), stack.getCount());
    }

    /** The stack as a WRAPPED_GENERIC_STACK item, as AE2 sends any key through item-only paths (a fake slot's filter). */
    public static ItemStack wrapInItemStack(GenericStack stack) {
        var wrapped = new ItemStack(AEItems.WRAPPED_GENERIC_STACK.asItem());
        wrapped.set(AEComponents.WRAPPED_STACK, stack);
        return wrapped;
    }

    @Nullable
    public static GenericStack fromFluidStack(FluidStack stack) {
        return stack.getFluid() == null || stack.getAmount() <= 0 ? null
                : new GenericStack(AEFluidKey.of(stack), stack.getAmount());
    }

    /** An empty tag for null. */
    public static CompoundTag writeTag(HolderLookup.Provider registries, @Nullable GenericStack stack) {
        // The registries argument is ignored here and NbtOps is used directly, where AE2 builds a
        // registry-aware context from it.
        return stack == null ? new CompoundTag() : (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, stack).result()
                .orElseThrow(() -> new IllegalStateException("Cannot save " + stack));
    }

    @Nullable
    public static GenericStack readTag(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? null : CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(null);
    }

    public static void writeBuffer(@Nullable GenericStack stack, RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(stack != null);
        if (stack != null) {
            STREAM_CODEC.encode(buffer, stack);
        }
    }

    @Nullable
    public static GenericStack readBuffer(RegistryFriendlyByteBuf buffer) {
        return buffer.readBoolean() ? STREAM_CODEC.decode(buffer) : null;
    }
}
