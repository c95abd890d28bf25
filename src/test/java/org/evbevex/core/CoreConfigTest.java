/*
 * Pins the default configuration and the rules that keep a config in range. Output and unit
 * configs share the general page with an input config, and each also keeps one page of its own,
 * output or unit. The restore methods turn nulls into defaults and clamp out-of-range numbers. The
 * builder starts from a given config and changes only the fields that are set, clamping them the
 * same way.
 */
package org.evbevex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputConfig;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;
import org.evbevex.core.unit.ReturnMode;
import org.junit.jupiter.api.Test;

class CoreConfigTest {

    @Test
    void defaultsAreSharedByOutputAndUnitConfigs() {
        var input = InputConfig.DEFAULT;
        assertEquals(ReturnMode.UNBLOCKED, input.general().returnMode());
        // Blocking and the input precheck both default to on, while product extraction defaults to
        // off.
        assertTrue(input.general().blocking() && input.general().inputPrecheck());
        assertFalse(input.output().productExtraction());
        assertTrue(input.unit().breakPickup());
        // The first value is the extraction interval, the one getInterval reads, here 20.
        assertEquals(ProductExtractionParam.of((short) 20, 64), input.general().extractionParam());
        // Arguments are mode, strength, width and period: ONCE at strength 15, one tick wide, with
        // a period of 20.
        assertEquals(RedstonePortParam.of(RedstoneMode.ONCE, (short) 15, (short) 1, (short) 20),
                input.unit().redstonePortParam());
        assertEquals(TaskAllocationMode.ROUND_ROBIN, input.taskAllocationMode());
        assertEquals(TaskSplitMode.FULL, input.taskSplitMode());
        assertEquals(input.general(), OutputConfig.DEFAULT.general());
        assertEquals(input.output(), OutputConfig.DEFAULT.output());
        assertEquals(input.general(), UnitConfig.DEFAULT.general());
        assertEquals(input.unit(), UnitConfig.DEFAULT.unit());
        // The copy constructor must give an equal config.
        assertEquals(input, new InputConfig(input));
    }

    @Test
    void restoreNormalizesOutOfRangeAndNullValues() {
        // The null modes fall back to UNBLOCKED, NORMAL, ROUND_ROBIN and FULL, and an extraction
        // of 0 and 0 is raised to 1 and 1.
        var restored = InputConfig.restore(null, true, false, null,
                new RedstonePortParam(null, (short) 0, (short) 30, (short) 5000),
                ProductExtractionParam.of((short) 0, 0), null, null, false, false);
        assertEquals(ReturnMode.UNBLOCKED, restored.general().returnMode());
        assertEquals(ProductExtractionParam.of((short) 1, 1), restored.general().extractionParam());
        assertEquals(OutputPortMode.NORMAL, restored.unit().outputPortMode());
        // Strength is raised to 1, the period cut to 2000 and the width kept within the period.
        assertEquals(new RedstonePortParam(RedstoneMode.ONCE, (short) 1, (short) 30, (short) 2000),
                restored.unit().redstonePortParam());
        assertEquals(TaskAllocationMode.ROUND_ROBIN, restored.taskAllocationMode());
        assertEquals(TaskSplitMode.FULL, restored.taskSplitMode());

        var unit = UnitConfig.restore(ReturnMode.STRICT_FULL, false, OutputPortMode.SINGLE,
                new RedstonePortParam(RedstoneMode.PULSE, (short) 99, (short) 40, (short) 10),
                ProductExtractionParam.of((short) 5000, 7), true, true);
        // A strength of 99 is capped at 15, and a width of 40 is cut to the period of 10.
        assertEquals(new RedstonePortParam(RedstoneMode.PULSE, (short) 15, (short) 10, (short) 10),
                unit.unit().redstonePortParam());
        // An extraction interval of 5000 is capped at 2000, the same ceiling the redstone period
        // gets.
        assertEquals(2000, unit.general().extractionParam().getInterval());
    }

    @Test
    void builderChangesOnlyTheValuesThatAreSet() {
        var built = InputConfig.builder(InputConfig.DEFAULT)
                .taskAllocationMode(TaskAllocationMode.PRIORITY)
                .redstonePortStrength((short) 0)
                .productExtractionInterval((short) 40)
                .build();
        // The strength of 0 set on the builder comes out as 1, and the in-range interval of 40 is
        // kept.
        assertEquals(TaskAllocationMode.PRIORITY, built.taskAllocationMode());
        assertEquals(1, built.unit().redstonePortParam().getStrength());
        assertEquals(40, built.general().extractionParam().getInterval());
        assertEquals(InputConfig.DEFAULT.output(), built.output());
        // Output and unit configs keep only their own pages of an input config.
        assertEquals(new OutputConfig(built.general(), built.output()), new OutputConfig(built));
        assertEquals(new UnitConfig(built.general(), built.unit()), new UnitConfig(built));
    }
}
