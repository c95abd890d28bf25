// Stand-in for Minecraft's net.minecraft.core.Registry: ids to values and back (a class here, as nothing else implements it).
package net.minecraft.core;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class Registry<T> {
    private final BiMap<ResourceLocation, T> entries = HashBiMap.create();

    /** Refuses an id or a value that is already registered. */
    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        if (registry.entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        // This stub lets a value that is already registered make this put throw
        // IllegalArgumentException, where Minecraft's registry throws IllegalStateException.
        registry.entries.put(id, value);
        return value;
    }

    public @Nullable T get(ResourceLocation id) {
        return entries.get(id);
    }

    public @Nullable ResourceLocation getKey(T value) {
        return entries.inverse().get(value);
    }

    /** A value saved as its id; an unregistered value or an unknown id is an error. */
    public Codec<T> byNameCodec() {
        return new Codec<>() {
            @Override
            public <O> DataResult<O> encodeStart(DynamicOps<O> ops, T value) {
                var id = getKey(value);
                return id == null ? DataResult.error(() -> "Unregistered " + value) : ResourceLocation.CODEC.encodeStart(ops, id);
            }

            @Override
            public <O> DataResult<T> parse(DynamicOps<O> ops, O input) {
                return ResourceLocation.CODEC.parse(ops, input).flatMap(id -> entries.containsKey(id)
                        ? DataResult.success(entries.get(id)) : DataResult.error(() -> "Unknown id " + id));
            }
        };
    }
}
