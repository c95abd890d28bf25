// Stand-in for AE2's appeng.parts.automation.ItemPickupStrategy: only the members this mod calls or overrides.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Picks up item entities and breaks the target block. Energy rule: every item taken in costs one AE from the given
 * source, drawn after the items moved; a source that cannot pay for all of them refuses the whole pickup.
 */
public class ItemPickupStrategy implements PickupStrategy {
    private static final double ENERGY_PER_ITEM = 1;

    private final ServerLevel level;
    private final BlockPos pos;

    public ItemPickupStrategy(ServerLevel level, BlockPos pos, Direction side, BlockEntity host,
            ItemEnchantments enchantments, @Nullable UUID owningPlayerId) {
        // The side, host, enchantments and owning player are ignored in this stub, while AE2 uses
        // the enchantments to decide the broken block's drops.
        this.level = level;
        this.pos = pos;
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
        long fits = what == null ? 0 : sink.insert(what, stack.getCount(), Actionable.SIMULATE);
        if (fits <= 0 || !canPay(energySource, fits * ENERGY_PER_ITEM)) {
            return false;
        }
        long inserted = sink.insert(what, fits, Actionable.MODULATE);
        energySource.extractAEPower(inserted * ENERGY_PER_ITEM, Actionable.MODULATE, PowerMultiplier.CONFIG);
        if (inserted >= stack.getCount()) {
            itemEntity.discard();
        } else if (inserted > 0) {
            itemEntity.setItem(stack.copyWithCount(stack.getCount() - (int) inserted));
        }
        return inserted > 0;
    }

    /** Breaks the target block when the sink takes all its drops and the source pays for them. */
    @Override
    public Result tryPickup(IEnergySource energySource, PickupSink sink) {
        // This stub breaks the block without checking the blacklist, the block's hardness or the
        // owner's permission, all of which AE2 checks first.
        var drops = obtainBlockDrops(level, pos);
        for (var drop : drops) {
            if (sink.insert(AEItemKey.of(drop), drop.getCount(), Actionable.SIMULATE) < drop.getCount()) {
                return Result.CANT_STORE;
            }
        }
        // The cost here is one AE per dropped item, whereas AE2 also charges for the block's
        // hardness.
        float energy = calculateEnergyUsage(level, pos, drops);
        if (!canPay(energySource, energy)) {
            return Result.CANT_STORE;
        }
        if (!level.destroyBlock(pos, false)) {
            return Result.CANT_PICKUP;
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

    protected float calculateEnergyUsage(ServerLevel level, BlockPos pos, List<ItemStack> drops) {
        return (float) (drops.stream().mapToInt(ItemStack::getCount).sum() * ENERGY_PER_ITEM);
    }

    /** The stand-in has no blacklist tag. */
    protected boolean isBlockBlacklisted(Block block) {
        return false;
    }

    private static boolean canPay(IEnergySource energySource, double energy) {
        return energySource.extractAEPower(energy, Actionable.SIMULATE, PowerMultiplier.CONFIG) >= energy;
    }
}
