/*
 * Defines four cell transfer modes, each with a string id. Callers can step through the modes in a
 * cycle with next(), or look one up by id, where any unknown or null id falls back to SLOTS.
 */
package org.evbevex.core.ioport;

public enum CellTransferMode {
    SLOTS("slots"),
    EXTERNAL("external"),
    PREFER_SLOTS("prefer_slots"),
    PREFER_EXTERNAL("prefer_external");

    private static final CellTransferMode[] MODES = values();

    private final String id;

    CellTransferMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean allowsExternal() {
        return this != SLOTS;
    }

    /**
     * Wraps around to the first mode: PREFER_EXTERNAL has ordinal 3, so (3 + 1) % 4 = 0, which
     * gives SLOTS.
     */
    public CellTransferMode next() {
        return MODES[(ordinal() + 1) % MODES.length];
    }

    public static CellTransferMode fromId(String id) {
        for (CellTransferMode mode : MODES) {
            if (mode.id.equals(id)) {
                return mode;
            }
        }
        return SLOTS;
    }
}
