// Stand-in for AE2's appeng.api.integrations.igtooltip.CommonRegistration: only the members this mod calls.
package appeng.api.integrations.igtooltip;

import appeng.api.integrations.igtooltip.providers.ServerDataProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface CommonRegistration {
    <T extends BlockEntity> void addBlockEntityData(ResourceLocation id, Class<T> blockEntityClass,
            ServerDataProvider<? super T> provider);
}
