package org.evbevex.core.pattern;

import org.evbevex.core.unit.UnitPortType;

/**
 * 材料产出模式：决定材料所匹配的端口类型。
 * <ul>
 * <li>{@link #NORMAL}：普通产出，匹配 TRANSFER 端口。</li>
 * <li>{@link #DROP}：匹配掉落物端口。</li>
 * <li>{@link #PLACE}：匹配放置口。</li>
 * <li>{@link #FAKE_CRAFTING_CONVERTER}：匹配 TRANSFER 端口。</li>
 * </ul>
 */
public enum MaterialOutputMode {
    /**
     * These ids are what null2defaultOf matches against, so changing one changes how stored values
     * decode.
     */
    NORMAL(0),
    DROP(1),
    PLACE(2),
    FAKE_CRAFTING_CONVERTER(3);

    private final int id;

    MaterialOutputMode(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /**
     * Any id without a matching constant, negatives included, decodes as NORMAL, so this never
     * returns null.
     */
    public static MaterialOutputMode null2defaultOf(int id) {
        for (MaterialOutputMode value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return NORMAL;
    }

    /** 与 null2defaultOf 等价的别名。 */
    public static MaterialOutputMode fromId(int id) {
        return null2defaultOf(id);
    }

    /**
     * 该产出模式所匹配的端口类型：DROP/PLACE 各有自己的端口；NORMAL 与 FAKE_CRAFTING_CONVERTER
     * 统一走 TRANSFER。
     */
    public UnitPortType matchPort() {
        if (this == DROP) return UnitPortType.DROP;
        if (this == PLACE) return UnitPortType.PLACE;
        if (this == FAKE_CRAFTING_CONVERTER) return UnitPortType.TRANSFER;
        return UnitPortType.TRANSFER;
    }
}
