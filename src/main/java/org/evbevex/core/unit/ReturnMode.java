package org.evbevex.core.unit;

/**
 * 统一制造单元的<b>物品归还匹配模式</b>。
 *
 * <ul>
 *   <li>{@link #UNBLOCKED}（默认）：最宽松。</li>
 *   <li>{@link #STRICT_FULL}：完全匹配。</li>
 *   <li>{@link #STRICT_IGNORE_NBT}：匹配时忽略 NBT。</li>
 *   <li>{@link #STRICT_CHECK_RID}：检查 rid。</li>
 * </ul>
 */
public enum ReturnMode {

    UNBLOCKED(0),
    STRICT_FULL(1),
    STRICT_IGNORE_NBT(2),
    STRICT_CHECK_RID(3);

    /** 模式的数值 id。 */
    public final int id;

    /** 小写的枚举名。 */
    public final String name;

    ReturnMode(int id) {
        this.id = id;
        // The field name does not hide the Enum.name() method, so this reads the constant name,
        // e.g. STRICT_IGNORE_NBT gives "strict_ignore_nbt".
        this.name = this.name().toLowerCase();
    }

    /** 按 id 解码；未知 id 回落 {@link #UNBLOCKED}。 */
    public static ReturnMode null2defaultOf(final int id) {
        for (ReturnMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return UNBLOCKED;
    }

    /** 下一档：UNBLOCKED → STRICT_FULL → STRICT_IGNORE_NBT → STRICT_CHECK_RID → 回 STRICT_FULL。 */
    public ReturnMode next() {
        return switch (this) {
            case STRICT_FULL -> STRICT_IGNORE_NBT;
            case STRICT_IGNORE_NBT -> STRICT_CHECK_RID;
            default -> STRICT_FULL;
        };
    }
}
