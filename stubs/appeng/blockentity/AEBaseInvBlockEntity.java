// Stand-in for AE2's appeng.blockentity.AEBaseInvBlockEntity: only the members this mod calls and overrides.
package appeng.blockentity;

import java.util.ArrayList;
import java.util.List;

import appeng.api.inventories.ISegmentedInventory;
import appeng.api.inventories.InternalInventory;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/** A block entity with an internal item inventory that is saved under "inv", dropped and exposed to item handlers. */
public abstract class AEBaseInvBlockEntity extends AEBaseBlockEntity implements InternalInventoryHost, ISegmentedInventory {
    public AEBaseInvBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    public abstract InternalInventory getInternalInventory();

    @Override
    public void onChangeInventory(AppEngInternalInventory inv, int slot) {
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) {
        saveChanges();
    }

    /** No level yet (e.g. while loading) counts as client side, so no change events fire. */
    @Override
    public boolean isClientSide() {
        return level == null || level.isClientSide();
    }

    @Override
    public @Nullable InternalInventory getSubInventory(ResourceLocation id) {
        return null;
    }

    protected InternalInventory getExposedInventoryForSide(Direction side) {
        return getInternalInventory();
    }

    public IItemHandler getExposedItemHandler(@Nullable Direction side) {
        var inv = side == null ? getInternalInventory() : getExposedInventoryForSide(side);
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return inv.size();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return inv.getStackInSlot(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return inv.insertItem(slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return inv.extractItem(slot, amount, simulate);
            }
        };
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        if (tag.contains("inv")) {
            var inv = getInternalInventory();
            ItemContainerContents.CODEC.parse(NbtOps.INSTANCE, tag.get("inv")).result().ifPresent(contents -> {
                var stacks = new ArrayList<ItemStack>();
                for (int slot = 0; slot < inv.size(); slot++) {
                    stacks.add(ItemStack.EMPTY);
                }
                contents.copyInto(stacks);
                for (int slot = 0; slot < inv.size(); slot++) {
                    inv.setItemDirect(slot, stacks.get(slot));
                }
            });
        }
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        var inv = getInternalInventory();
        var stacks = new ArrayList<ItemStack>();
        for (int slot = 0; slot < inv.size(); slot++) {
            stacks.add(inv.getStackInSlot(slot));
        }
        ItemContainerContents.CODEC.encodeStart(NbtOps.INSTANCE, ItemContainerContents.fromItems(stacks)).result()
                .ifPresent(inventoryTag -> tag.put("inv", inventoryTag));
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        for (var stack : getInternalInventory()) {
            drops.add(stack.copy());
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        getInternalInventory().clear();
    }
}
