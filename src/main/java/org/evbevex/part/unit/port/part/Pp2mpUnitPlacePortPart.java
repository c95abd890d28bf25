/*
 * A placement port that accepts fluid keys, and item keys whose item is a BlockItem, so only what
 * can become a block in the world is queued; it passes false to the superclass.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import net.minecraft.world.item.BlockItem;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.unit.port.base.Pp2mpUnitPlacementPortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;

public class Pp2mpUnitPlacePortPart extends Pp2mpUnitPlacementPortPart {
    public Pp2mpUnitPlacePortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.PLACE, Pp2mpUnitPortPartModel.MODEL_PLACE, false);
    }

    @Override
    protected boolean supports(AEKey what) {
        // A null key fails both instanceof checks and is rejected.
        return what instanceof AEFluidKey
                || what instanceof AEItemKey itemKey && itemKey.getItem() instanceof BlockItem;
    }
}
