/*
 * Pulls item entities lying in the block space next to the part, and any fluid there, into the
 * part's receive inventory through AE2 pickup strategies. The strategies are built lazily, cached,
 * and rebuilt when the target's generation changes. A cursor that rotates across calls gives every
 * entity in a large pile its turn. All insertions pass through insertCollected, which applies the
 * port's received-key filter, and the paths that insert into the world wrap their work in a
 * receive inventory batch.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.behaviors.PickupSink;
import appeng.api.behaviors.PickupStrategy;
import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.parts.automation.StackWorldBehaviors;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;
import org.jspecify.annotations.Nullable;

public class Pp2mpUnitCollectPortPart extends Pp2mpUnitInputTypePortPart {
    /**
     * Caps the entities examined per call whatever maxOperations is, so a dense pile costs bounded
     * work.
     */
    private static final int MAX_ENTITY_VISITS = 256;

    protected final Pp2mpAdjacentTarget adjacentTarget;
    private List<PickupStrategy> pickupStrategies;
    /**
     * Long.MIN_VALUE marks that no generation is cached; together with a null list it forces a
     * rebuild.
     */
    private long pickupGeneration = Long.MIN_VALUE;
    /**
     * Where the next call starts in the entity list; it can exceed a shrunken list, which is why
     * it is reduced with floorMod.
     */
    private int entityCursor;

    public Pp2mpUnitCollectPortPart(IPartItem<?> partItem) {
        this(partItem, UnitPortType.COLLECT, Pp2mpUnitPortPartModel.MODEL_COLLECT);
    }

    protected Pp2mpUnitCollectPortPart(IPartItem<?> partItem, UnitPortType type, Pp2mpUnitPortPartModel models) {
        super(partItem, type, models);
        adjacentTarget = Pp2mpAdjacentTarget.forPart(this);
    }

    public boolean collectProducts(int maxOperations) {
        // The finally block ends the batch even when collection throws.
        receiveInventory.beginBatch();
        try {
            return collectInScope(maxOperations);
        } finally {
            receiveInventory.endBatch();
        }
    }

    private boolean collectInScope(int maxOperations) {
        var manager = findManager();
        // A maxOperations of zero or less does nothing and reports no change.
        if (manager == null || !isBoundTo(manager) || !manager.getLogic().isTaskOperational() || maxOperations <= 0) {
            return false;
        }
        var target = adjacentTarget.resolve();
        if (target == null) {
            return false;
        }
        var strategies = getPickupStrategies(target);
        if (strategies.isEmpty()) {
            return false;
        }
        var grid = grid();
        if (grid == null) {
            return false;
        }

        boolean changed = false;
        int operations = 0;
        // The box covers exactly the one block cell at the target position.
        var area = new AABB(target.pos());
        var entities = target.withLevel(level -> level.getEntitiesOfClass(ItemEntity.class, area));
        int size = entities.size();
        // Resume from where the previous call stopped so all entities get their turn
        int start = size == 0 ? 0 : Math.floorMod(entityCursor, size);
        // Each entity is visited at most once per call. For example, with 5 entities, a cursor of
        // 3 and maxOperations 2, indices 3 and 4 are visited, and if both change, the cursor ends
        // at 0.
        for (int visited = 0, attempts = Math.min(size, MAX_ENTITY_VISITS);
             visited < attempts && operations < maxOperations;
             visited++) {
            int index = (start + visited) % size;
            // The cursor advances before the entity is checked, so dead entities are stepped past
            // as well.
            entityCursor = (index + 1) % size;
            var entity = entities.get(index);
            if (!entity.isAlive()) {
                continue;
            }
            int before = entity.getItem().getCount();
            for (var strategy : strategies) {
                // Strategies are reset for each entity, and only the first one that accepts the
                // entity picks it up.
                strategy.reset();
                if (strategy.canPickUpEntity(entity)) {
                    strategy.pickUpEntity(grid.getEnergyService(), this::insertCollected, entity);
                    break;
                }
            }
            // An entity counts as an operation only if it was removed or shrank, so a rejected
            // insert costs nothing.
            if (!entity.isAlive() || entity.getItem().getCount() < before) {
                changed = true;
                operations++;
            }
        }

        // Fluid is tried only while the operation budget is not used up.
        if (operations < maxOperations) {
            changed |= tryPickupFluid(target, grid);
        }
        return changed;
    }

    /**
     * Checks only for a fluid state, then runs the full block pickup, so every strategy gets a try
     * and not just fluid ones.
     */
    protected boolean tryPickupFluid(Pp2mpAdjacentTarget.Target target, IGrid grid) {
        boolean hasFluid = target.withLevel(level -> {
            var state = level.getBlockState(target.pos());
            return !state.getFluidState().isEmpty();
        });
        if (!hasFluid) {
            return false;
        }

        return tryPickupBlock(target, grid);
    }

    protected boolean tryPickupBlock(Pp2mpAdjacentTarget.Target target, IGrid grid) {
        receiveInventory.beginBatch();
        try {
            return pickupInScope(target, grid, this::insertCollected);
        } finally {
            receiveInventory.endBatch();
        }
    }

    protected boolean pickupInScope(
            Pp2mpAdjacentTarget.Target target,
            IGrid grid,
            PickupSink sink) {
        // All strategies are reset before any runs, and the loop stops at the first one that
        // reports PICKED_UP; the caller's sink decides where the picked-up stacks go.
        var strategies = getPickupStrategies(target);
        strategies.forEach(PickupStrategy::reset);
        for (var strategy : strategies) {
            if (strategy.tryPickup(grid.getEnergyService(), sink) == PickupStrategy.Result.PICKED_UP) {
                return true;
            }
        }
        return false;
    }

    /**
     * The base port uses no enchantments; subclasses override this to supply them.
     */
    protected ItemEnchantments getPickupEnchantments() {
        return ItemEnchantments.EMPTY;
    }

    protected List<PickupStrategy> getPickupStrategies(Pp2mpAdjacentTarget.Target target) {
        if (pickupStrategies == null || pickupGeneration != target.generation()) {
            var node = getMainNode().getNode();
            // The owner is null while the main node does not exist yet.
            UUID owner = node == null ? null : node.getOwningPlayerProfileId();
            pickupStrategies = createPickupStrategies(target, owner);
            pickupGeneration = target.generation();
        }
        return pickupStrategies;
    }

    protected List<PickupStrategy> createPickupStrategies(Pp2mpAdjacentTarget.Target target, @Nullable UUID owner) {
        return target.withLevel(level -> StackWorldBehaviors.createPickupStrategies(
                level,
                target.pos(),
                target.side(),
                getBlockEntity(),
                getPickupEnchantments(),
                owner));
    }

    protected void clearPickupStrategies() {
        pickupStrategies = null;
        pickupGeneration = Long.MIN_VALUE;
        // The cursor is reset too, because a rebuilt strategy list usually means a different
        // target.
        entityCursor = 0;
    }

    protected long insertCollected(AEKey key, long amount, Actionable mode) {
        // Null keys, amounts of zero or less, and keys the port filter rejects are refused with 0;
        // otherwise the amount accepted by the receive inventory is returned for the given mode.
        if (key == null || amount <= 0 || !allowsReceived(key)) {
            return 0L;
        }
        return receiveInventory.insert(key, amount, mode, getActionSource());
    }

    @Override
    protected void onAdjacentTargetChanged() {
        // The target is cleared before the strategies so the next resolve and rebuild use the new
        // neighbour, and then the manager is told.
        adjacentTarget.clear();
        clearPickupStrategies();
        alertManager();
    }
}
