// Stand-in for AE2's appeng.api.parts.IPartModel: only the members this mod calls.
package appeng.api.parts;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface IPartModel {
    List<ResourceLocation> getModels();
}
