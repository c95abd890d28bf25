// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: bound by its DeferredRegister
// when the registry's RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            // An unbound holder throws IllegalStateException here; NeoForge throws
            // NullPointerException.
            throw new IllegalStateException("Registry object not present: " + key);
        }
        return value;
    }
}
