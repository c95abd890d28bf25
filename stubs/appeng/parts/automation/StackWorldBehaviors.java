// Stand-in for AE2's appeng.parts.automation.StackWorldBehaviors: the per-key-type world behaviours this mod asks for.
package appeng.parts.automation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.behaviors.PickupStrategy;
import appeng.api.behaviors.PlacementStrategy;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKeyType;
import appeng.me.storage.ExternalStorageFacade;
import appeng.util.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

/** Items and fluids reach neighbours through their item/fluid handler capabilities; items and fluids are placed and picked up. */
public final class StackWorldBehaviors {
    private StackWorldBehaviors() {
    }

    /** Each strategy looks the neighbour's handler up again whenever a wrapper is made. */
    public static Map<AEKeyType, ExternalStorageStrategy> createExternalStorageStrategies(ServerLevel level,
            BlockPos fromPos, Direction fromSide) {
        // This stub covers only items and fluids, while AE2 looks these strategies up in
        // registries that other mods can add to.
        var strategies = new LinkedHashMap<AEKeyType, ExternalStorageStrategy>();
        strategies.put(AEKeyType.items(), (extractableOnly, callback) -> {
            var handler = level.getCapability(Capabilities.ItemHandler.BLOCK, fromPos, fromSide);
            return handler == null ? null : facade(ExternalStorageFacade.of(handler), extractableOnly, callback);
        });
        strategies.put(AEKeyType.fluids(), (extractableOnly, callback) -> {
            var handler = level.getCapability(Capabilities.FluidHandler.BLOCK, fromPos, fromSide);
            return handler == null ? null : facade(ExternalStorageFacade.of(handler), extractableOnly, callback);
        });
        return strategies;
    }

    private static ExternalStorageFacade facade(ExternalStorageFacade facade, boolean extractableOnly, Runnable callback) {
        facade.setExtractableOnly(extractableOnly);
        facade.setChangeListener(callback);
        return facade;
    }

    public static Set<AEKeyType> withPlacementStrategy() {
        return Set.of(AEKeyType.items(), AEKeyType.fluids());
    }

    /**
     * Items: as an entity, one stack (up to its max size) is dropped at the target position; as a block, a block
     * item is placed into an empty target position.
     */
    public static PlacementStrategy createPlacementStrategies(ServerLevel level, BlockPos fromPos, Direction fromSide,
            BlockEntity host, @Nullable UUID owningPlayerId) {
        return (what, amount, mode, placeAsEntity) -> {
            if (what instanceof AEFluidKey fluidKey && amount >= AEFluidKey.AMOUNT_BUCKET && level.isLoaded(fromPos)) {
                // A bucket's worth becomes the fluid's source block in an empty target position.
                var block = LiquidBlock.of(fluidKey.getFluid());
                // A fluid goes only into an air position in this stub, while AE2 can also fill
                // waterloggable blocks.
                if (block == null || !level.getBlockState(fromPos).isAir()) {
                    return 0;
                }
                if (mode == Actionable.MODULATE) {
                    level.setBlock(fromPos, block.defaultBlockState(), 3);
                }
                return AEFluidKey.AMOUNT_BUCKET;
            }
            if (!(what instanceof AEItemKey itemKey) || amount <= 0 || !level.isLoaded(fromPos)) {
                return 0;
            }
            var stack = itemKey.toStack();
            if (placeAsEntity) {
                int count = (int) Math.min(amount, stack.getMaxStackSize());
                if (mode == Actionable.MODULATE) {
                    Platform.spawnDrops(level, fromPos, List.of(stack.copyWithCount(count)));
                }
                return count;
            }
            if (!(stack.getItem() instanceof BlockItem blockItem) || !level.getBlockState(fromPos).isAir()) {
                return 0;
            }
            if (mode == Actionable.MODULATE) {
                // Only the block's default state is set in this stub, while AE2 places block items
                // through a fake player so the block picks its state as a player placement would.
                level.setBlock(fromPos, blockItem.getBlock().defaultBlockState(), 3);
            }
            return 1;
        };
    }

    public static List<PickupStrategy> createPickupStrategies(ServerLevel level, BlockPos fromPos, Direction fromSide,
            BlockEntity host, ItemEnchantments enchantments, @Nullable UUID owningPlayerId) {
        return List.of(new FluidPickupStrategy(level, fromPos),
                new ItemPickupStrategy(level, fromPos, fromSide, host, enchantments, owningPlayerId));
    }
}
