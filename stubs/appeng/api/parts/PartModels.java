// Stand-in for AE2's appeng.api.parts.PartModels: only the members this mod calls.
package appeng.api.parts;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class PartModels {
    private static final Set<ResourceLocation> MODELS = new LinkedHashSet<>();

    private PartModels() {
    }

    public static synchronized void registerModels(Collection<ResourceLocation> partModels) {
        MODELS.addAll(partModels);
    }

    public static synchronized Set<ResourceLocation> getModels() {
        return Set.copyOf(MODELS);
    }
}
