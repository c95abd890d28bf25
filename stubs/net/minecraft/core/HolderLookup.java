// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only the members this mod calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /** The stand-in codecs look nothing up in registries, so the plain ops serve as the context. */
        default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
            return ops;
        }
    }
}
