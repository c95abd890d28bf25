// Stand-in for AE2's appeng.blockentity.AEBaseBlockEntity: only the members this mod calls and overrides.
package appeng.blockentity;

import java.util.List;

import appeng.api.orientation.BlockOrientation;
import appeng.api.orientation.RelativeSide;
import appeng.block.AEBaseBlock;
import appeng.block.AEBaseEntityBlock;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public abstract class AEBaseBlockEntity extends BlockEntity {
    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    /** The item that represents block entities of this type; nothing in the stand-in host asks for it, so it is not kept. */
    public static void registerBlockEntityItem(BlockEntityType<?> type, Item wrappedItem) {
    }

    @Override
    protected final void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        loadTag(tag, registries);
    }

    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Client sync data; readFromStream returns whether anything visible changed. */
    protected void writeToStream(RegistryFriendlyByteBuf data) {
    }

    protected boolean readFromStream(RegistryFriendlyByteBuf data) {
        return false;
    }

    public ModelData getModelData() {
        return ModelData.EMPTY;
    }

    public BlockOrientation getOrientation() {
        return getBlockState().getBlock() instanceof AEBaseBlock block
                ? block.getOrientationStrategy().getOrientation(getBlockState())
                : BlockOrientation.DEFAULT;
    }

    public Direction getTop() {
        return getOrientation().getSide(RelativeSide.TOP);
    }

    public void saveChanges() {
        setChanged();
    }

    /**
     * Asks for a client update. There is no client copy in-process; what remains is bringing the block state in line
     * with the block entity.
     */
    public void markForUpdate() {
        if (level == null || level.isClientSide() || isRemoved()) {
            return;
        }
        var state = getBlockState();
        if (state.getBlock() instanceof AEBaseEntityBlock<?> block) {
            var newState = block.getBlockEntityBlockState(state, this);
            if (newState != state) {
                level.setBlock(worldPosition, newState, 2);
            }
        }
    }

    public void markForClientUpdate() {
        markForUpdate();
    }

    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
    }

    public void clearContent() {
    }

    /**
     * This stub exports nothing, while AE2 copies settings into the builder, such as the config
     * manager's settings for a memory card.
     */
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
    }

}
