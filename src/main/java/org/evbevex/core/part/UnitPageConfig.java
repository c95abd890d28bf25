/*
 * Holds the unit-page settings and normalises them on construction. A null output port mode
 * becomes NORMAL. The redstone parameters are rebuilt as a new object: a null mode becomes ONCE,
 * strength and pulse period are clamped into their UnitConfigConstants ranges, and pulse width is
 * raised to at least its minimum. redstonePortParam itself must not be null.
 */
package org.evbevex.core.part;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;
import org.evbevex.common.Utils;
import org.evbevex.core.constant.UnitConfigConstants;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
public class UnitPageConfig {
    private final boolean breakPickup;
    private final OutputPortMode outputPortMode;
    private final RedstonePortParam redstonePortParam;

    public UnitPageConfig(boolean breakPickup, OutputPortMode outputPortMode, RedstonePortParam redstonePortParam) {
        this.breakPickup = breakPickup;
        this.outputPortMode = Utils.null2default(outputPortMode, OutputPortMode.NORMAL);
        this.redstonePortParam = RedstonePortParam.of(
                Utils.null2default(redstonePortParam.getMode(), RedstoneMode.ONCE),
                (short) Utils.clamp(redstonePortParam.getStrength(), UnitConfigConstants.REDSTONE_STRENGTH_MIN, UnitConfigConstants.REDSTONE_STRENGTH_MAX),
                (short) Math.max(redstonePortParam.getPulseWidth(), UnitConfigConstants.REDSTONE_PULSE_WIDTH_MIN),
                (short) Utils.clamp(redstonePortParam.getPulsePeriod(), UnitConfigConstants.REDSTONE_PULSE_PERIOD_MIN, UnitConfigConstants.REDSTONE_PULSE_PERIOD_MAX)
        );
    }
}
