/*
 * Bounds for redstone settings. Output strength runs from 1 to 15, the non-zero part of
 * Minecraft's 0–15 signal range. Pulse width and period have a minimum of 1, and the period tops
 * out at 2000.
 */
package org.evbevex.core.constant;

public class UnitConfigConstants {

    public static final short REDSTONE_STRENGTH_MIN = 1;

    public static final short REDSTONE_STRENGTH_MAX = 15;


    /**
     * 脉冲模式的最小脉冲宽度。
     */
    public static final short REDSTONE_PULSE_WIDTH_MIN = 1;

    /**
     * 最小脉冲周期
     */
    public static final short REDSTONE_PULSE_PERIOD_MIN = 1;

    /**
     * 最长的脉冲周期
     */
    public static final short REDSTONE_PULSE_PERIOD_MAX = 2000;

    /**
     * 默认一秒
     */
    public static final short REDSTONE_PULSE_PERIOD_DEFAULT = 20;
}
