/*
 * Lists the ways an output port distributes items, each with a numeric id. null2defaultOf decodes
 * an id back to a mode, and any id other than 1, 2 or 3 (for example 0, 7 or -1) gives NORMAL.
 */
package org.evbevex.core.unit;

/**
 * 输出端口的散发模式。
 * <ul>
 * <li>{@link #NORMAL}：普通散发。</li>
 * <li>{@link #SLOT_EXCLUSIVE}：每槽一种。</li>
 * <li>{@link #SINGLE}：整口单一。</li>
 * <li>{@link #SAME_TYPE}：同类同一口。</li>
 * </ul>
 */
public enum OutputPortMode {
    NORMAL(0),
    SLOT_EXCLUSIVE(1),
    SINGLE(2),
    SAME_TYPE(3);

    public final int id;

    OutputPortMode(int id) {
        this.id = id;
    }

    public static OutputPortMode null2defaultOf(int dataMode) {
        return switch (dataMode) {
            case 1 -> SLOT_EXCLUSIVE;
            case 2 -> SINGLE;
            case 3 -> SAME_TYPE;
            default -> NORMAL;
        };
    }
}
