/*
 * Breaks the block at a port's adjacent target position and routes what it drops into a pickup
 * sink, paying for it with network energy. tryPickup runs breakBlock inside the target's level.
 * breakBlock first rejects unloaded, air, liquid, unbreakable, blacklisted or interaction-denied
 * positions. It then simulates both storage and power before destroying the block. After the
 * break, new item entities near the block go to the inherited entity pickup, the computed drops
 * are inserted with any leftovers spawned back into the world, and only then is energy extracted.
 */
package org.evbevex.part.unit.port;

import appeng.api.behaviors.PickupSink;
import appeng.api.behaviors.PickupStrategy;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.stacks.AEItemKey;
import appeng.core.network.clientbound.BlockTransitionEffectPacket;
import appeng.parts.automation.ItemPickupStrategy;
import appeng.util.Platform;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class Pp2mpBlockPickupStrategy extends ItemPickupStrategy {
    private final Pp2mpAdjacentTarget.Target target;
    @Nullable
    private final UUID owner;

    public Pp2mpBlockPickupStrategy(ServerLevel level, Pp2mpAdjacentTarget.Target target, BlockEntity host,
                                    ItemEnchantments enchantments, @Nullable UUID owner) {
        super(level, target.pos(), target.side(), host, enchantments, owner);
        this.target = target;
        this.owner = owner;
    }

    @Override
    public PickupStrategy.Result tryPickup(@NonNull IEnergySource energy, @NonNull PickupSink sink) {
        // The strategy's result is whatever breakBlock returns when run against the target's
        // level.
        return this.target.withLevel(level -> breakBlock(level, energy, sink));
    }

    private PickupStrategy.Result breakBlock(ServerLevel level,
                                             IEnergySource energy, PickupSink sink) {
        BlockPos pos = this.target.pos();
        if (!level.isLoaded(pos)) {
            return PickupStrategy.Result.CANT_PICKUP;
        }
        BlockState state = level.getBlockState(pos);
        // A negative destroy speed marks an unbreakable block. The interaction check uses the fake
        // player for the owner UUID, so claim or protection rules for that owner apply.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock
                || state.getDestroySpeed(level, pos) < 0 || isBlockBlacklisted(state.getBlock())
                || !level.mayInteract(Platform.getFakePlayer(level, this.owner), pos)) {
            return PickupStrategy.Result.CANT_PICKUP;
        }

        // Drops are computed before the block is destroyed, because destroyBlock below is called
        // without spawning drops.
        List<ItemStack> drops = this.obtainBlockDrops(level, pos);
        float requiredPower = calculateEnergyUsage(level, pos, drops);
        // canStore is true when there are no drops, or when at least one drop stack would fit
        // completely in a simulated insert. Not every stack has to fit.
        boolean canStore = drops.isEmpty() || drops.stream().anyMatch(item -> {
            AEItemKey what = AEItemKey.of(item);
            return sink.insert(what, item.getCount(), appeng.api.config.Actionable.SIMULATE) == item.getCount();
        });
        // The simulated extraction must return more than requiredPower minus 0.1. For example,
        // with requiredPower 10 a simulated return of 9.95 passes, but 9.9 yields CANT_STORE.
        if (!canStore || energy.extractAEPower(requiredPower, appeng.api.config.Actionable.SIMULATE,
                appeng.api.config.PowerMultiplier.CONFIG) <= requiredPower - 0.1) {
            return PickupStrategy.Result.CANT_STORE;
        }

        // The block's box is grown by 0.2 on every side. Entities already inside it are
        // remembered, so that only entities appearing after the break are picked up.
        AABB area = new AABB(pos).inflate(0.2);
        Set<ItemEntity> existing = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class, area));
        // If the destroy fails, nothing has been inserted or charged yet, so returning here leaves
        // the world and the network unchanged.
        if (!level.destroyBlock(pos, false)) {
            return PickupStrategy.Result.CANT_PICKUP;
        }
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, area)) {
            if (!existing.contains(entity)) {
                super.pickUpEntity(energy, sink, entity);
            }
        }

        // Each stack is inserted for real, and any remainder is spawned at the block position. For
        // example, with 64 drops and 40 inserted, a stack of 24 is dropped.
        for (ItemStack item : drops) {
            int inserted = (int) sink.insert(AEItemKey.of(item), item.getCount(),
                    appeng.api.config.Actionable.MODULATE);
            if (inserted < item.getCount()) {
                Platform.spawnDrops(level, pos, List.of(item.copyWithCount(item.getCount() - inserted)));
            }
        }
        energy.extractAEPower(requiredPower, appeng.api.config.Actionable.MODULATE,
                appeng.api.config.PowerMultiplier.CONFIG);
        // The state captured before destruction is sent to clients within 64 blocks so they can
        // show the break effect, with no sound.
        appeng.core.AppEng.instance().sendToAllNearExcept(null, pos.getX(), pos.getY(), pos.getZ(), 64, level,
                new BlockTransitionEffectPacket(pos, state, this.target.side(), BlockTransitionEffectPacket.SoundMode.NONE));
        return PickupStrategy.Result.PICKED_UP;
    }
}
