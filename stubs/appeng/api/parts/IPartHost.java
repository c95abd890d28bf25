// Stand-in for AE2's appeng.api.parts.IPartHost: only the members this mod calls.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Parts by side; the null side is the centre (cable) slot. */
public interface IPartHost {
    BlockEntity getBlockEntity();

    @Nullable
    IPart getPart(@Nullable Direction side);

    boolean canAddPart(ItemStack part, @Nullable Direction side);

    @Nullable
    <T extends IPart> T addPart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player player);

    void removePart(IPart part);

    boolean isEmpty();

    /** Removes the host block when no part is left. */
    void cleanup();

    VoxelShape getCollisionShape(@Nullable CollisionContext context);

    /** The part whose boxes contain the world position (part fields are null when none does). */
    SelectedPart selectPartWorld(Vec3 pos);

    void markForSave();

    void markForUpdate();

    void partChanged();
}
