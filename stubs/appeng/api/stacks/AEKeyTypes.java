// Stand-in for AE2's appeng.api.stacks.AEKeyTypes: the registry of key types.
package appeng.api.stacks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public final class AEKeyTypes {
    /**
     * Fixed set: unlike AE2's AEKeyTypes, this stub has no register method.
     */
    private static final Map<ResourceLocation, AEKeyType> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put(AEKeyType.items().getId(), AEKeyType.items());
        TYPES.put(AEKeyType.fluids().getId(), AEKeyType.fluids());
    }

    private AEKeyTypes() {
    }

    public static Set<AEKeyType> getAll() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(TYPES.values()));
    }

    @Nullable
    public static AEKeyType get(ResourceLocation id) {
        return TYPES.get(id);
    }
}
