/*
 * Covers three rules of PP2MP patterns, each in its own test. The first is how MaterialOutputAttr
 * stores a direction and a mode per slot and round-trips through its codec. The second is how
 * Pp2mpPatternSlotMapper scales each encoded input slot to the amounts found at runtime. The third
 * is how MaterialOutputModeResolver reads modes from pattern details. processing() encodes through
 * Patterns.encoded and converts the result to a plain AE processing pattern, so the mapper runs on
 * AE's own pattern type. A and B are two distinct item keys used as input kinds.
 */
package org.evbevex.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AEProcessingPattern;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.Direction;
import org.evbevex.TestWorld;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.pattern.Pp2mpPatternSlotMapper.Failure;
import org.junit.jupiter.api.Test;

class PatternRulesTest {
    static final AEItemKey A = AEItemKey.of(AEItems.SPEED_CARD);
    static final AEItemKey B = AEItemKey.of(AEItems.INVERTER_CARD);
    static final GenericStack OUT = new GenericStack(AEItemKey.of(AEItems.BLANK_PATTERN), 1);

    /**
     * Encodes with no output config and the single OUT output, then wraps the converted plain
     * pattern item, so only inputs and OUT remain.
     */
    static AEProcessingPattern processing(GenericStack... inputs) {
        var stack = Patterns.encoded(inputs, new GenericStack[] {OUT}, MaterialOutputAttr.EMPTY, 1, null);
        return new AEProcessingPattern(AEItemKey.of(Pp2mpPatternItem.toVanillaPattern(stack)));
    }

    @Test
    void outputAttrPacksEachSlotIntoItsOwnBits() {
        var attr = MaterialOutputAttr.EMPTY;
        // Slots spread from 0 up to 80 and include adjacent pairs, so a write to one slot must not
        // disturb its neighbour.
        int[] slots = {0, 20, 21, 26, 27, 80};
        for (int i = 0; i < slots.length; i++) {
            // Slot i gets the i-th direction (six slots, six directions) and mode i mod 4, so
            // adjacent slots differ in both values.
            attr = attr.withDirection(slots[i], Direction.values()[i]).withMode(slots[i], MaterialOutputMode.values()[i % 4]);
        }
        for (int i = 0; i < slots.length; i++) {
            assertEquals(Direction.values()[i], attr.direction(slots[i]));
            assertEquals(MaterialOutputMode.values()[i % 4], attr.mode(slots[i]));
        }
        // Slots never written read back as no direction and NORMAL mode.
        assertNull(attr.direction(1));
        assertEquals(MaterialOutputMode.NORMAL, attr.mode(79));
        // Out-of-range writes change nothing: slot 81 returns the very same instance, slot -1 an
        // equal one, and reading slot 81 gives null.
        assertSame(attr, attr.withDirection(81, Direction.UP));
        assertEquals(attr, attr.withMode(-1, MaterialOutputMode.DROP));
        assertNull(attr.direction(81));

        // Encoding to JSON and parsing back must give an equal value.
        var json = MaterialOutputAttr.CODEC.encodeStart(JsonOps.INSTANCE, attr).result().orElseThrow();
        assertEquals(attr, MaterialOutputAttr.CODEC.parse(JsonOps.INSTANCE, json).result().orElseThrow());
        // A list shorter than the full slot range is accepted; slot 0 reads back as UP with NORMAL
        // mode.
        var shortList = MaterialOutputAttr.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("[2]")).result().orElseThrow();
        assertEquals(Direction.UP, shortList.direction(0));
        assertEquals(MaterialOutputMode.NORMAL, shortList.mode(0));
        // Clearing every slot gives back the shared empty value.
        var cleared = MaterialOutputAttr.EMPTY.withDirection(5, Direction.EAST).withMode(5, MaterialOutputMode.PLACE)
                .withDirection(5, null).withMode(5, MaterialOutputMode.NORMAL);
        assertSame(MaterialOutputAttr.EMPTY, cleared);
        assertSame(MaterialOutputAttr.EMPTY, MaterialOutputAttr.fromPacked(new long[] {7}));
    }

    @Test
    void slotMapperScalesEachSlotByOneRatio() {
        TestWorld.level();
        // Encoded inputs: slot 0 A x1, slot 1 empty, slot 2 B x3, slot 3 A x3, so A totals 4 and B
        // totals 3.
        var pattern = processing(new GenericStack(A, 1), null, new GenericStack(B, 3), new GenericStack(A, 3));
        // Runtime A=8 and B=6 give one ratio of 2 for every slot, so A slots become 2 and 6 and B
        // becomes 6; empty slot 1 is left out of the result.
        var doubled = Pp2mpPatternSlotMapper.map(pattern, TestWorld.counters(new GenericStack(A, 8), new GenericStack(B, 6)));
        assertEquals(List.of(new Pp2mpPatternSlotMapper.SlotInput(0, new GenericStack(A, 2)),
                new Pp2mpPatternSlotMapper.SlotInput(2, new GenericStack(B, 6)),
                new Pp2mpPatternSlotMapper.SlotInput(3, new GenericStack(A, 6))), doubled);

        // B=5 against an encoded 3 scales to a fraction, so mapping fails rather than rounding.
        assertEquals(Failure.NON_INTEGRAL_SCALE,
                Pp2mpPatternSlotMapper.mapDetailed(pattern, TestWorld.counters(new GenericStack(A, 8), new GenericStack(B, 5))).failure());
        // Two A slots of 2 against 6 at runtime: the ratio 6/4 is fractional, yet each slot scales
        // to a whole 3, so mapping succeeds.
        var split = Pp2mpPatternSlotMapper.mapDetailed(processing(new GenericStack(A, 2), new GenericStack(A, 2)),
                TestWorld.counters(new GenericStack(A, 6)));
        assertEquals(List.of(3L, 3L), split.inputs().stream().map(input -> input.stack().amount()).toList());
        // A slots of 1 and 3 against 6: the same 6/4 ratio gives 1.5 for slot 0, so mapping fails
        // and reports slot 0.
        var uneven = Pp2mpPatternSlotMapper.mapDetailed(processing(new GenericStack(A, 1), new GenericStack(A, 3)),
                TestWorld.counters(new GenericStack(A, 6)));
        assertEquals(Failure.NON_INTEGRAL_SCALE, uneven.failure());
        assertEquals(0, uneven.slot());
        // A=4 fits A's total exactly, but no runtime B exists for the B slot.
        assertEquals(Failure.UNMATCHED_RUNTIME_INPUT,
                Pp2mpPatternSlotMapper.mapDetailed(pattern, TestWorld.counters(new GenericStack(A, 4))).failure());
        // An empty counter array and a null one are reported as different failures.
        assertEquals(Failure.EMPTY_RUNTIME_INPUT, Pp2mpPatternSlotMapper.mapDetailed(pattern, new KeyCounter[0]).failure());
        assertEquals(Failure.INVALID_ARGUMENT, Pp2mpPatternSlotMapper.mapDetailed(pattern, null).failure());
    }

    @Test
    void resolverReadsModesFromThePatternItem() {
        var level = TestWorld.level();
        // Slot 1 gets the fake converter mode and slot 2 gets DROP, in both patterns below.
        var config = MaterialOutputAttr.EMPTY.withMode(1, MaterialOutputMode.FAKE_CRAFTING_CONVERTER)
                .withMode(2, MaterialOutputMode.DROP);
        // Slot 1 is empty in this pattern, so its fake converter setting does not count as a fake
        // input, while slot 2's DROP is still read.
        var fakeOnEmptySlot = new Pp2mpPatternDetails(AEItemKey.of(Patterns.encoded(
                new GenericStack[] {new GenericStack(A, 1), null, new GenericStack(B, 1)}, new GenericStack[] {OUT},
                config, 1, null)), level);
        assertEquals(MaterialOutputMode.DROP, MaterialOutputModeResolver.resolve(fakeOnEmptySlot, 2));
        assertFalse(MaterialOutputModeResolver.hasFakeInputs(fakeOnEmptySlot));
        // The same config with slot 1 filled by B makes hasFakeInputs true.
        var fake = new Pp2mpPatternDetails(AEItemKey.of(Patterns.encoded(
                new GenericStack[] {new GenericStack(A, 1), new GenericStack(B, 1)}, new GenericStack[] {OUT},
                config, 1, null)), level);
        assertTrue(MaterialOutputModeResolver.hasFakeInputs(fake));
        // A plain AE2 pattern carrying the same data has no PP2MP config.
        var plain = fake.getDelegate();
        // resolve also accepts details with no PP2MP config and falls back to NORMAL.
        assertEquals(MaterialOutputMode.NORMAL, MaterialOutputModeResolver.resolve(plain, 2));
        assertFalse(MaterialOutputModeResolver.hasFakeInputs(plain));
        // A null argument yields the shared EMPTY value instead of failing.
        assertSame(MaterialOutputAttr.EMPTY, MaterialOutputModeResolver.attr(null));
    }
}
