/*
 * Holds a redstone port's output setting, made of mode, strength, pulse width and pulse period.
 * powerAt turns the number of ticks a port has been active into an output power. The of factory
 * clamps the width to the period before building, while the constructor stores values as given.
 * equals and hashCode treat two settings as equal only when all four values match.
 */
package org.evbevex.core.unit;

/**
 * 红石口的输出配置。
 *
 * <ul>
 *   <li>{@code mode}：{@link RedstoneMode#ONCE} 单次脉冲；{@link RedstoneMode#PULSE} 周期脉冲；
 *       {@link RedstoneMode#CONTINUOUS} 持续输出。</li>
 *   <li>{@code strength}：输出的红石强度。</li>
 *   <li>{@code pulseWidth}：脉冲持续的 tick 数。</li>
 *   <li>{@code pulsePeriod}：周期脉冲的周期 tick 数。</li>
 * </ul>
 */
public final class RedstonePortParam {
    private final RedstoneMode mode;
    private final short strength;
    private final short pulseWidth;
    private final short pulsePeriod;

    /**
     * Unlike of, this leaves pulseWidth unclamped. In PULSE mode with a positive period, a width
     * at or above the period makes powerAt return strength on every tick.
     */
    public RedstonePortParam(RedstoneMode mode, short strength, short pulseWidth, short pulsePeriod) {
        this.mode = mode;
        this.strength = strength;
        this.pulsePeriod = pulsePeriod;
        this.pulseWidth = pulseWidth;
    }

    /** 创建配置，pulseWidth 不超过 pulsePeriod。 */
    public static RedstonePortParam of(final RedstoneMode mode, final short strength,
                                       final short pulseWidth, final short pulsePeriod) {
        // Example: width 30 with period 20 stores width 20, and width 5 with period 20 is kept as
        // is. A negative period also pulls the width down to that negative value.
        return new RedstonePortParam(mode, strength, pulseWidth > pulsePeriod ? pulsePeriod : pulseWidth, pulsePeriod);
    }

    /**
     * 返回在已激活 activeTicks 个 tick 时的红石强度（负值按 0 处理）。
     * ONCE：仅在前 pulseWidth 个 tick 输出 strength。
     * PULSE：每个 pulsePeriod 周期的前 pulseWidth 个 tick 输出 strength，其余 0。
     * CONTINUOUS：始终输出 strength。
     */
    public int powerAt(final long activeTicks) {
        // Negative counts are read as tick 0, so an input of -3 returns the same power as the
        // first tick.
        final long ticks = Math.max(0, activeTicks);
        if (mode == RedstoneMode.CONTINUOUS) return strength;
        // The period is raised to at least 1 so that a zero or negative period cannot cause
        // division by zero. Example: width 5, period 20 and tick 43 gives 43 % 20 = 3, which is
        // below 5, so strength is returned; tick 47 gives 7, so the result is 0.
        if (mode == RedstoneMode.PULSE) return (ticks % Math.max(1, pulsePeriod)) < pulseWidth ? strength : 0;
        // ONCE：仅在前 pulseWidth 个 tick 输出
        return ticks < pulseWidth ? strength : 0;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RedstonePortParam other)) return false;
        if (this.getStrength() != other.getStrength()) return false;
        if (this.getPulseWidth() != other.getPulseWidth()) return false;
        if (this.getPulsePeriod() != other.getPulsePeriod()) return false;
        final Object this$mode = this.getMode();
        final Object other$mode = other.getMode();
        return this$mode == null ? other$mode == null : this$mode.equals(other$mode);
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getStrength();
        result = result * PRIME + this.getPulseWidth();
        result = result * PRIME + this.getPulsePeriod();
        final Object $mode = this.getMode();
        result = result * PRIME + ($mode == null ? 43 : $mode.hashCode());
        return result;
    }

    public RedstoneMode getMode() {
        return mode;
    }

    public short getStrength() {
        return strength;
    }

    public short getPulseWidth() {
        return pulseWidth;
    }

    public short getPulsePeriod() {
        return pulsePeriod;
    }
}
