/*
 * Breaks or drains the block next to the part and sends what it yields into the receive inventory
 * through the inherited pickup path, while the inherited item entity sweep is switched off. It
 * swaps the inherited item pickup strategy for a block pickup strategy that carries this part's
 * enchantments. Because cached strategies capture those enchantments when they are built, every
 * change to the enchantments clears the cache. Enchantments travel with the dismantled item as a
 * data component and are saved in NBT under their own key.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.behaviors.PickupStrategy;
import appeng.api.config.Actionable;
import appeng.api.parts.IPartItem;
import appeng.parts.automation.ItemPickupStrategy;
import appeng.util.SettingsFrom;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.evbevex.Ae2bcMod;
import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.evbevex.part.unit.port.Pp2mpBlockPickupStrategy;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;
import org.jspecify.annotations.Nullable;

public class Pp2mpUnitBreakPortPart extends Pp2mpUnitCollectPortPart {
    /**
     * NBT key for the encoded enchantments; it is absent whenever the part holds no enchantments.
     */
    private static final String ENCHANTMENTS = "Enchantments";

    /**
     * Never null; EMPTY stands for no enchantments and makes both export and save skip the value.
     */
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;

    public Pp2mpUnitBreakPortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.BREAK, Pp2mpUnitPortPartModel.MODEL_BREAK);
    }

    @Override
    protected ItemEnchantments getPickupEnchantments() {
        return enchantments;
    }

    @Override
    protected List<PickupStrategy> createPickupStrategies(Pp2mpAdjacentTarget.Target target, @Nullable UUID owner) {
        // Only a strategy whose exact class is ItemPickupStrategy is replaced, so subclasses and
        // all other strategy types pass through unchanged and the list keeps its order.
        return super.createPickupStrategies(target, owner).stream()
                .map(strategy -> strategy.getClass() == ItemPickupStrategy.class
                        ? target.withLevel(level -> new Pp2mpBlockPickupStrategy(
                        level,
                        target,
                        getBlockEntity(),
                        enchantments,
                        owner))
                        : strategy)
                .toList();
    }

    @Override
    public void importSettings(SettingsFrom from, DataComponentMap components, @Nullable Player player) {
        super.importSettings(from, components, player);
        // Only the dismantle-item source carries enchantments; other sources leave the current
        // value alone. The cache is cleared so the next pickup builds strategies with the new
        // enchantments.
        if (from == SettingsFrom.DISMANTLE_ITEM) {
            enchantments = components.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            clearPickupStrategies();
        }
    }

    @Override
    public void exportSettings(SettingsFrom from, DataComponentMap.Builder builder) {
        super.exportSettings(from, builder);
        // Empty enchantments are not exported, so the dropped item gets no enchantment component.
        if (from == SettingsFrom.DISMANTLE_ITEM && !enchantments.isEmpty()) {
            builder.set(DataComponents.ENCHANTMENTS, enchantments);
        }
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // Reset first so that a missing or unparsable key never leaves enchantments from an
        // earlier state; resultOrPartial logs the error and still keeps a partial value when one
        // exists.
        enchantments = ItemEnchantments.EMPTY;
        // A key holding any tag type other than a compound is ignored.
        if (data.contains(ENCHANTMENTS, Tag.TAG_COMPOUND)) {
            ItemEnchantments.CODEC
                    .parse(
                            registries.createSerializationContext(NbtOps.INSTANCE),
                            data.getCompound(ENCHANTMENTS))
                    .resultOrPartial(error -> Ae2bcMod.LOGGER.warn("Failed to load break unit port enchantments: {}", error))
                    .ifPresent(value -> enchantments = value);
        }
        // Cached strategies hold the enchantments from before the load, so they must be rebuilt.
        clearPickupStrategies();
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        // The key is removed first so an earlier value cannot survive when the enchantments are
        // now empty or fail to encode.
        data.remove(ENCHANTMENTS);
        if (!enchantments.isEmpty()) {
            ItemEnchantments.CODEC
                    .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), enchantments)
                    .resultOrPartial(error -> Ae2bcMod.LOGGER.warn("Failed to save break unit port enchantments: {}", error))
                    .ifPresent(tag -> data.put(ENCHANTMENTS, tag));
        }
    }

    /**
     * Returns true only when a pickup happened. It returns false when there is no bound manager
     * with an operational task, no resolved target, no grid, or only air. A block with any fluid
     * state takes the fluid path, which runs every strategy and ignores breakPickup.
     */
    public boolean breakAdjacentBlock(boolean breakPickup) {
        var manager = findManager();
        if (manager == null || !isBoundTo(manager) || !manager.getLogic().isTaskOperational()) {
            return false;
        }
        var target = adjacentTarget.resolve();
        if (target == null) {
            return false;
        }
        var grid = grid();
        if (grid == null) {
            return false;
        }

        boolean hasFluid = target.withLevel(level -> {
            var state = level.getBlockState(target.pos());
            return !state.getFluidState().isEmpty();
        });
        if (hasFluid) {
            return tryPickupFluid(target, grid);
        }

        boolean isAir = target.withLevel(level -> level.getBlockState(target.pos()).isAir());
        if (isAir) {
            return false;
        }

        if (!breakPickup) {
            // Accepts everything when simulating but stores nothing, so the drops are discarded
            return pickupInScope(target, grid, (key, amount, mode) -> mode == Actionable.SIMULATE
                    ? amount
                    : 0L);
        }

        return tryPickupBlock(target, grid);
    }

    /**
     * The break port never collects item entities, so only breakAdjacentBlock acts on the world.
     */
    @Override
    public boolean collectProducts(int maxOperations) {
        return false;
    }
}
