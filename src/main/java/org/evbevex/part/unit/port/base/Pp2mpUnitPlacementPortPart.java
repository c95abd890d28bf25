/*
 * Fills the output step by handing each stack to an AE2 placement strategy, which places it in the
 * world or drops it in the block next to the port, depending on the drop flag given at
 * construction. The strategy is built lazily, cached, and thrown away when the neighbouring target
 * changes.
 */
package org.evbevex.part.unit.port.base;

import appeng.api.behaviors.PlacementStrategy;
import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.parts.automation.StackWorldBehaviors;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.evbevex.core.unit.UnitPortType;
import org.jetbrains.annotations.Nullable;

public abstract class Pp2mpUnitPlacementPortPart extends Pp2mpUnitOutputTypePortPart {
    private final boolean drop;
    @Nullable
    private PlacementStrategy placementStrategy;

    protected Pp2mpUnitPlacementPortPart(IPartItem<?> partItem, UnitPortType type, Pp2mpUnitPortPartModel models, boolean drop) {
        super(partItem, type, models);
        this.drop = drop;
    }

    @Override
    protected long outputToTarget(AEKey what, long amount, Actionable mode) {
        return placementStrategy().placeInWorld(what, amount, mode, drop);
    }

    private PlacementStrategy placementStrategy() {
        Direction side = this.getSide();
        IGridNode node = this.getMainNode().getNode();
        // The strategy is only built on a server level once the side and grid node are known;
        // until then the field stays null, a no-op strategy is returned, and the next call tries
        // again.
        if (this.placementStrategy == null && this.getLevel() instanceof ServerLevel level && side != null && node != null) {
            this.placementStrategy = StackWorldBehaviors.createPlacementStrategies(
                    level,
                    this.getBlockEntity().getBlockPos().relative(side),
                    side.getOpposite(),
                    this.getBlockEntity(),
                    node.getOwningPlayerProfileId()
            );
        }
        return this.placementStrategy == null ? PlacementStrategy.noop() : this.placementStrategy;
    }

    @Override
    protected void onAdjacentTargetChanged() {
        // Clearing the cache makes the next output rebuild the strategy against the new neighbour.
        this.placementStrategy = null;
    }
}
