/*
 * Immutable pair of an extraction interval (short) and a quantity (int). Lombok generates equals
 * and hashCode over both fields. Neither the constructor nor the factory checks ranges.
 */
package org.evbevex.core.common;

import lombok.EqualsAndHashCode;

/**
 * 提取参数。
 */
@EqualsAndHashCode
public class ProductExtractionParam {
    private final short interval;
    private final int quantity;

    public ProductExtractionParam(short interval, int quantity) {
        this.interval = interval;
        this.quantity = quantity;
    }

    /**
     * Static factory equivalent to calling the constructor.
     */
    public static ProductExtractionParam of(short interval, int quantity) {
        return new ProductExtractionParam(interval, quantity);
    }

    public short getInterval() {
        return interval;
    }

    public int getQuantity() {
        return quantity;
    }
}
