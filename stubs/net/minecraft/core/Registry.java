// Stand-in for Minecraft's net.minecraft.core.Registry: ids to values and back (a class here, as nothing else implements it).
package net.minecraft.core;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class Registry<T> {
    private final BiMap<ResourceLocation, T> entries = HashBiMap.create();

    /** Refuses an id or a value that is already registered. */
    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        if (registry.entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.entries.put(id, value);
        return value;
    }

    public @Nullable T get(ResourceLocation id) {
        return entries.get(id);
    }

    public @Nullable ResourceLocation getKey(T value) {
        return entries.inverse().get(value);
    }
}
