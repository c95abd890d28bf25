/*
 * Packs a frequency and a unit id into one int key, with the frequency in the high 16 bits and the
 * unit id in the low 16. For example, frequency 1 with unit 2 gives 65538.
 */
package org.evbevex.core.unit;

/** 由频率与单元 id 打包成的唯一键：{@code (frequency << 16) | unitId}。 */
public final class UnitIdentityKey {
    private UnitIdentityKey() {
    }

    public static int pack(short frequency, short unitId) {
        return (Short.toUnsignedInt(frequency) << 16) | Short.toUnsignedInt(unitId);
    }
}
