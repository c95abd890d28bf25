/*
 * Redstone output modes with numeric ids. null2defaultOf scans every value for a matching id and
 * falls back to ONCE.
 */
package org.evbevex.core.unit;

public enum RedstoneMode {
    ONCE(0),
    PULSE(1),
    CONTINUOUS(2);

    public final int id;

    RedstoneMode(int id) {
        this.id = id;
    }

    public static RedstoneMode null2defaultOf(final int id) {
        for (RedstoneMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return ONCE;
    }
}
