// Stand-in for AE2's appeng.api.parts.IPartItem: only the members this mod calls.
package appeng.api.parts;

import net.minecraft.world.level.ItemLike;

public interface IPartItem<P extends IPart> extends ItemLike {
    Class<P> getPartClass();

    P createPart();
}
