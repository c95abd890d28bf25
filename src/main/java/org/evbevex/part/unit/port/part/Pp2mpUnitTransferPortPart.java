/*
 * Makes a unit port that sends output stacks into whatever is next to this part. outputToTarget
 * hands each insert to sendTarget, which works through adjacentTarget. reserve first asks the base
 * class whether this output may leave here, then either checks that storage exists or reserves
 * room through an insert plan. clearAdjacentTarget resets both helper objects together.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.config.Actionable;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.evbevex.part.general.Pp2mpInsertPlan;
import org.evbevex.part.general.Pp2mpSendTarget;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;

public class Pp2mpUnitTransferPortPart extends Pp2mpUnitOutputTypePortPart {
    private final Pp2mpAdjacentTarget adjacentTarget = Pp2mpAdjacentTarget.forPart(this);
    /**
     * Field initialisers run in written order, so adjacentTarget must stay declared above this
     * line or a null would be passed in here.
     */
    private final Pp2mpSendTarget sendTarget = new Pp2mpSendTarget(adjacentTarget, this::alertManager);

    public Pp2mpUnitTransferPortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.TRANSFER, Pp2mpUnitPortPartModel.MODEL_TRANSFER);
    }

    @Override
    protected long outputToTarget(AEKey what, long amount, Actionable mode) {
        return sendTarget.insert(what, amount, mode, this.actionSource);
    }

    public long reserve(Pp2mpUnitManagerPart unitManager, GenericStack output, MaterialOutputMode outputMode,
            Pp2mpInsertPlan insertPlan) {
        if (!canOutput(unitManager, output, outputMode)) {
            return 0L;
        }
        // With input precheck off, nothing is reserved and capacity is not checked: a 64-unit
        // output reports 64 if any storage for the key's type is found, else 0.
        if (!data.isInputPrecheck()) {
            return sendTarget.findStorage(output.what().getType()) != null ? output.amount() : 0L;
        }
        return sendTarget.reserve(insertPlan, output.what(), output.amount(), this.actionSource);
    }

    @Override
    protected boolean supports(AEKey what) {
        // Any non-null key is accepted, whatever its type.
        return what != null;
    }

    @Override
    protected void clearAdjacentTarget() {
        // Both are cleared together because sendTarget reads through adjacentTarget.
        adjacentTarget.clear();
        sendTarget.clear();
    }
}
