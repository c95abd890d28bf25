// Stand-in for AE2's appeng.parts.PartModel: only the members this mod calls.
package appeng.parts;

import java.util.List;

import appeng.api.parts.IPartModel;

import net.minecraft.resources.ResourceLocation;

public class PartModel implements IPartModel {
    private final List<ResourceLocation> models;

    public PartModel(ResourceLocation... models) {
        this.models = List.of(models);
    }

    @Override
    public List<ResourceLocation> getModels() {
        return models;
    }
}
