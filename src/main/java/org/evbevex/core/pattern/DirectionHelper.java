/*
 * Reads and writes 3-bit direction codes for 81 slots packed into an array of longs, 21 codes per
 * word, so four words hold them all. Writes return a new four-word array and leave the input as it
 * was.
 */
package org.evbevex.core.pattern;

/**
 * Packs one output direction per input slot into direction words: 21 slots of 3 bits in each
 * word. A slot's code is 0 for none, otherwise the direction ordinal + 1.
 */
public final class DirectionHelper {
    public static final int SLOTS = 81;
    private static final int BITS = 3;
    private static final int SLOTS_PER_WORD = 21;
    private static final int DIRECTIONS = 6;

    private DirectionHelper() {
    }

    public static boolean invalidSlot(int slot) {
        return slot < 0 || slot >= SLOTS;
    }

    /**
     * The direction ordinal stored for a slot, or -1 when the slot is unset or invalid.
     */
    public static int getOrdinal(long[] packed, int slot) {
        int word = slot / SLOTS_PER_WORD;
        // invalidSlot is tested before the word index is used, so a negative slot never reaches
        // the array.
        if (invalidSlot(slot) || packed == null || word >= packed.length) {
            return -1;
        }
        // Slot 25 lies in word 1 at bit 12; a code of 7 is outside the six directions and reads as
        // -1.
        int code = (int) (packed[word] >>> (slot % SLOTS_PER_WORD * BITS)) & 7;
        return code == 0 || code > DIRECTIONS ? -1 : code - 1;
    }

    /**
     * A copy of the direction words with the slot's code replaced. An invalid slot leaves the
     * copy unchanged.
     */
    public static long[] withCode(long[] dirWords, int slot, int code) {
        // 81 / 21 + 1 gives 4 words; a longer input is cut to four and a shorter one is
        // zero-padded.
        long[] words = new long[SLOTS / SLOTS_PER_WORD + 1];
        if (dirWords != null) {
            System.arraycopy(dirWords, 0, words, 0, Math.min(dirWords.length, words.length));
        }
        if (invalidSlot(slot)) {
            return words;
        }
        int shift = slot % SLOTS_PER_WORD * BITS;
        int word = slot / SLOTS_PER_WORD;
        // Clears the slot's three bits, then ORs in the code masked to 3 bits, so only that slot
        // changes.
        words[word] = (words[word] & ~(7L << shift)) | ((long) (code & 7) << shift);
        return words;
    }
}
