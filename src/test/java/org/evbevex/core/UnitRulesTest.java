/*
 * Pins the redstone power timing of each port mode, how stored ids decode with a fallback to a
 * default, and where each mode's cycle leads.
 */
package org.evbevex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.ioport.CellTransferMode;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;
import org.evbevex.core.unit.ReturnMode;
import org.evbevex.core.unit.UnitPortType;
import org.junit.jupiter.api.Test;

class UnitRulesTest {

    @Test
    void redstonePowerFollowsTheMode() {
        // Arguments are mode, strength, width and period. ONCE gives power on every tick below the
        // width, negative ticks included, and none from the width on; it does not repeat a period
        // later, so tick 23 stays off.
        var once = RedstonePortParam.of(RedstoneMode.ONCE, (short) 9, (short) 3, (short) 20);
        assertEquals(9, once.powerAt(-4));
        assertEquals(9, once.powerAt(2));
        assertEquals(0, once.powerAt(3));
        assertEquals(0, once.powerAt(23));

        // PULSE repeats every period. Tick 24 is 4 into a period of 20, inside width 5, so it is
        // on; tick 25 is at 5 and off; tick 40 starts a new period.
        var pulse = RedstonePortParam.of(RedstoneMode.PULSE, (short) 7, (short) 5, (short) 20);
        assertEquals(7, pulse.powerAt(24));
        assertEquals(0, pulse.powerAt(25));
        assertEquals(7, pulse.powerAt(40));
        // A width longer than the period keeps the port powered for the whole period.
        assertEquals(7, RedstonePortParam.of(RedstoneMode.PULSE, (short) 7, (short) 30, (short) 20).powerAt(19));

        var continuous = RedstonePortParam.of(RedstoneMode.CONTINUOUS, (short) 4, (short) 1, (short) 1);
        assertEquals(4, continuous.powerAt(1_000_000));
    }

    @Test
    void idsDecodeWithFallbacks() {
        // An unknown id such as 7, -1 or -2 decodes to the enum's default instead of failing.
        assertEquals(TaskSplitMode.BATCH, TaskSplitMode.null2defaultOf(1));
        assertEquals(TaskSplitMode.FULL, TaskSplitMode.null2defaultOf(7));
        assertEquals(TaskSplitMode.FULL, TaskSplitMode.BATCH.next());
        assertEquals(ReturnMode.STRICT_CHECK_RID, ReturnMode.null2defaultOf(3));
        assertEquals(ReturnMode.UNBLOCKED, ReturnMode.null2defaultOf(-1));
        assertEquals("strict_ignore_nbt", ReturnMode.STRICT_IGNORE_NBT.name);
        // The cycle skips UNBLOCKED once it has been left.
        assertEquals(ReturnMode.STRICT_FULL, ReturnMode.UNBLOCKED.next());
        assertEquals(ReturnMode.STRICT_FULL, ReturnMode.STRICT_CHECK_RID.next());
        assertEquals(RedstoneMode.CONTINUOUS, RedstoneMode.null2defaultOf(2));
        assertEquals(RedstoneMode.ONCE, RedstoneMode.null2defaultOf(-2));
        assertEquals(OutputPortMode.SAME_TYPE, OutputPortMode.null2defaultOf(3));
        assertEquals(OutputPortMode.NORMAL, OutputPortMode.null2defaultOf(4));
        assertEquals(MaterialOutputMode.PLACE, MaterialOutputMode.fromId(2));
        assertEquals(MaterialOutputMode.NORMAL, MaterialOutputMode.fromId(9));
        // Each material output mode names the port type it needs: fake crafting tickets go to a
        // TRANSFER port and drops go to a DROP port.
        assertEquals(UnitPortType.TRANSFER, MaterialOutputMode.FAKE_CRAFTING_CONVERTER.matchPort());
        assertEquals(UnitPortType.DROP, MaterialOutputMode.DROP.matchPort());
        // CellTransferMode decodes from a string id, with null falling back to SLOTS, and
        // PREFER_EXTERNAL cycles on to SLOTS.
        assertEquals(CellTransferMode.PREFER_SLOTS, CellTransferMode.fromId("prefer_slots"));
        assertEquals(CellTransferMode.SLOTS, CellTransferMode.fromId(null));
        assertEquals(CellTransferMode.SLOTS, CellTransferMode.PREFER_EXTERNAL.next());
    }
}
