// Stand-in for AE2's appeng.api.parts.IPart: only the members this mod calls, plus the lifecycle the part host drives.
package appeng.api.parts;

import java.util.List;

import appeng.api.networking.IGridNode;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface IPart {
    IPartItem<?> getPartItem();

    void setPartHostInfo(@Nullable Direction side, IPartHost host, BlockEntity blockEntity);

    @Nullable
    IGridNode getGridNode();

    void onPlacement(Player player);

    void addToWorld();

    void removeFromWorld();

    void getBoxes(IPartCollisionHelper bch);

    void readFromNBT(CompoundTag data, HolderLookup.Provider registries);

    void writeToNBT(CompoundTag data, HolderLookup.Provider registries);

    void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor);

    boolean onUseWithoutItem(Player player, Vec3 pos);

    boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos);

    void addPartDrop(List<ItemStack> drops, boolean wrenched);

    void addAdditionalDrops(List<ItemStack> drops, boolean wrenched);

    void clearContent();

    void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player);

    void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder);

    /** Redstone the part gives into the block it faces, read by the host's block. */
    default int isProvidingStrongPower() {
        return 0;
    }

    default int isProvidingWeakPower() {
        return 0;
    }
}
