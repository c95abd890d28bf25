/*
 * Moves products out of storages reached through the adjacent side and into the receive inventory
 * when the bound manager asks. The send target wraps the adjacent target and alerts the manager,
 * and the cursor persists between calls for the extractor to use.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.parts.IPartItem;

import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.evbevex.part.general.Pp2mpSendTarget;
import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;
import org.evbevex.storage.ProductExtractor;

public class Pp2mpUnitExtractPortPart extends Pp2mpUnitInputTypePortPart {
    private final Pp2mpAdjacentTarget adjacentTarget;
    private final Pp2mpSendTarget sourceTarget;
    private final ProductExtractor.Cursor extractionCursor = new ProductExtractor.Cursor();

    public Pp2mpUnitExtractPortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.EXTRACT, Pp2mpUnitPortPartModel.MODEL_EXTRACT);
        adjacentTarget = Pp2mpAdjacentTarget.forPart(this);
        sourceTarget = new Pp2mpSendTarget(adjacentTarget, this::alertManager);
    }

    public ProductExtractor.Result extractProducts(ProductExtractionParam param) {
        var manager = findManager();
        // A missing or unbound manager, a non-operational task or a null parameter returns an
        // empty result with the flag false.
        if (manager == null || !isBoundTo(manager) || !manager.getLogic().isTaskOperational() || param == null) {
            return new ProductExtractor.Result(0, 0L, false);
        }
        // Recovery is drained first. If extraction recovery still holds entries, or the task
        // stopped being operational, nothing is extracted and the flag is set true.
        manager.getLogic().drainTaskRecovery();
        if (!manager.getData().getExtractionRecovery().isEmpty() || !manager.getLogic().isTaskOperational()) {
            return new ProductExtractor.Result(0, 0L, true);
        }
        return ProductExtractor.extract(
                sourceTarget.findStorages(),
                receiveInventory,
                param.getQuantity(),
                Integer.MAX_VALUE,
                actionSource,
                this::allowsReceived,
                manager.getLogic()::retainExtracted,
                manager.getLogic().exactReturnKeys(),
                extractionCursor);
    }

    @Override
    protected void clearAdjacentTarget() {
        // Both are cleared together because the send target was built on adjacentTarget.
        adjacentTarget.clear();
        sourceTarget.clear();
    }
}
