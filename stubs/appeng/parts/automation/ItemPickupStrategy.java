// Stand-in for AE2's appeng.parts.automation.ItemPickupStrategy: picks up item entities and breaks the target block.
package appeng.parts.automation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import appeng.api.behaviors.PickupSink;
import appeng.api.behaviors.PickupStrategy;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.stacks.AEItemKey;
import appeng.util.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class ItemPickupStrategy implements PickupStrategy {
    private final ServerLevel level;
    private final BlockPos pos;
    private final Direction side;
    private final BlockEntity host;
    private final ItemEnchantments enchantments;
    @Nullable
    private final UUID owningPlayerId;

    public ItemPickupStrategy(ServerLevel level, BlockPos pos, Direction side, BlockEntity host,
            ItemEnchantments enchantments, @Nullable UUID owningPlayerId) {
        this.level = level;
        this.pos = pos;
        this.side = side;
        this.host = host;
        this.enchantments = enchantments;
        this.owningPlayerId = owningPlayerId;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean canPickUpEntity(Entity entity) {
        return entity instanceof ItemEntity && entity.isAlive();
    }

    /** Moves as much of the entity's stack as the sink takes; the rest stays in the world. */
    @Override
    public boolean pickUpEntity(IEnergySource energySource, PickupSink sink, Entity entity) {
        if (!(entity instanceof ItemEntity itemEntity) || !entity.isAlive()) {
            return false;
        }
        var stack = itemEntity.getItem();
        var what = AEItemKey.of(stack);
        if (what == null) {
            return false;
        }
        int inserted = (int) sink.insert(what, stack.getCount(), Actionable.MODULATE);
        if (inserted >= stack.getCount()) {
            itemEntity.discard();
        } else if (inserted > 0) {
            itemEntity.setItem(stack.copyWithCount(stack.getCount() - inserted));
        }
        return inserted > 0;
    }

    /** Breaks the target block when all its drops fit and the energy is there; drops go to the sink. */
    @Override
    public Result tryPickup(IEnergySource energySource, PickupSink sink) {
        var state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() instanceof LiquidBlock || state.getDestroySpeed(level, pos) < 0
                || isBlockBlacklisted(state.getBlock())
                || !level.mayInteract(Platform.getFakePlayer(level, owningPlayerId), pos)) {
            return Result.CANT_PICKUP;
        }
        var drops = obtainBlockDrops(level, pos);
        float energy = calculateEnergyUsage(level, pos, drops);
        for (var drop : drops) {
            if (sink.insert(AEItemKey.of(drop), drop.getCount(), Actionable.SIMULATE) < drop.getCount()) {
                return Result.CANT_STORE;
            }
        }
        if (energySource.extractAEPower(energy, Actionable.SIMULATE, PowerMultiplier.CONFIG) < energy
                || !level.destroyBlock(pos, false)) {
            return Result.CANT_STORE;
        }
        for (var drop : drops) {
            sink.insert(AEItemKey.of(drop), drop.getCount(), Actionable.MODULATE);
        }
        energySource.extractAEPower(energy, Actionable.MODULATE, PowerMultiplier.CONFIG);
        return Result.PICKED_UP;
    }

    /** The block's own item: the stand-in has no loot tables. */
    protected List<ItemStack> obtainBlockDrops(ServerLevel level, BlockPos pos) {
        var drops = new ArrayList<ItemStack>();
        var item = level.getBlockState(pos).getBlock().asItem();
        if (item != Items.AIR) {
            drops.add(new ItemStack(item));
        }
        return drops;
    }

    /** One AE per unit of hardness plus one per dropped item. */
    protected float calculateEnergyUsage(ServerLevel level, BlockPos pos, List<ItemStack> drops) {
        float energy = 1 + Math.max(0, level.getBlockState(pos).getDestroySpeed(level, pos));
        for (var drop : drops) {
            energy += drop.getCount();
        }
        return energy;
    }

    protected boolean isBlockBlacklisted(Block block) {
        return false;
    }
}
