/*
 * A placement port that accepts any non-null key whose key type has an AE2 placement strategy,
 * passing true to the superclass where the place port passes false.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.parts.automation.StackWorldBehaviors;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.unit.port.base.Pp2mpUnitPlacementPortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;

public class Pp2mpUnitDropPortPart extends Pp2mpUnitPlacementPortPart {
    public Pp2mpUnitDropPortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.DROP, Pp2mpUnitPortPartModel.MODEL_DROP, true);
    }

    @Override
    protected boolean supports(AEKey what) {
        return what != null && StackWorldBehaviors.withPlacementStrategy().contains(what.getType());
    }
}
