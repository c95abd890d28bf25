/*
 * Splits and edits a seven-word attribute: four direction words shared with DirectionHelper, then
 * three words of 2-bit output mode ids for the 81 slots, 27 per word. Readers take an offset, so
 * they work on the full attribute with offset 4 and on the three mode words alone with offset 0.
 * Writers work on the mode words and return copies.
 */
package org.evbevex.core.pattern;

import java.util.Arrays;

/**
 * Word layout of a material output attribute: words 0-3 hold the directions (see
 * {@link DirectionHelper}) and words 4-6 the output mode ids, 27 slots of 2 bits in each word.
 */
public final class MaterialOutputAttrHelper {
    public static final int WORDS = 7;
    private static final int DIRECTION_WORDS = 4;
    private static final int MODE_WORDS = 3;
    private static final int MODE_BITS = 2;
    private static final int MODES_PER_WORD = 27;

    private MaterialOutputAttrHelper() {
    }

    /**
     * A fresh array of exactly 7 words: shorter input is zero-padded, longer input cut.
     */
    public static long[] normalize(long[] packed) {
        return packed == null ? new long[WORDS] : Arrays.copyOf(packed, WORDS);
    }

    /**
     * True when any of the three words from offset, cut at the array end, is nonzero; an all-zero
     * mode block means no slot has an explicit mode.
     */
    public static boolean containsExplicitMode(long[] packed, int offset) {
        for (int i = offset; packed != null && i < Math.min(packed.length, offset + MODE_WORDS); i++) {
            if (packed[i] != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mode id stored for a slot in the mode words starting at offset; 0 when unset or invalid.
     */
    public static int getModeId(long[] packed, int slot, int offset) {
        // With offset 4, slot 30 reads word 5 at bit 6.
        int word = offset + slot / MODES_PER_WORD;
        if (DirectionHelper.invalidSlot(slot) || packed == null || word >= packed.length) {
            return 0;
        }
        return (int) (packed[word] >>> (slot % MODES_PER_WORD * MODE_BITS)) & 3;
    }

    public static long[] modeWords(long[] packed) {
        // Words 4 to 6 as a fresh three-word array, with zeros when the input is short or null.
        return Arrays.copyOfRange(normalize(packed), DIRECTION_WORDS, WORDS);
    }

    public static long[] directionWords(long[] packed) {
        return Arrays.copyOf(normalize(packed), DIRECTION_WORDS);
    }

    /**
     * A copy of the mode words with the slot's id replaced. An invalid slot leaves the copy
     * unchanged.
     */
    public static long[] withModeId(long[] modeWords, int slot, int id) {
        // Always three words, so a valid slot's word index, at most 2, is in range.
        long[] words = modeWords == null ? new long[MODE_WORDS] : Arrays.copyOf(modeWords, MODE_WORDS);
        if (DirectionHelper.invalidSlot(slot)) {
            return words;
        }
        int shift = slot % MODES_PER_WORD * MODE_BITS;
        int word = slot / MODES_PER_WORD;
        // Clears the slot's two bits and ORs in the id masked to 0..3.
        words[word] = (words[word] & ~(3L << shift)) | ((long) (id & 3) << shift);
        return words;
    }
}
