/*
 * Gives a unit port the input-type port behaviour, fixed to the RETURN port type and drawn with
 * the return-port model.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.parts.IPartItem;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;

public class Pp2mpUnitReturnPortPart extends Pp2mpUnitInputTypePortPart {
    public Pp2mpUnitReturnPortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.RETURN, Pp2mpUnitPortPartModel.MODEL_RETURN);
    }
}
