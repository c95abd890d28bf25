/*
 * Default, minimum and maximum values for the extraction interval (short) and quantity (int). The
 * quantity's ceiling is simply Integer.MAX_VALUE.
 */
package org.evbevex.core.constant;

/**
 * 提取配置的范围。
 */
public class ProductExtractionConfigConstants {
    public static final short INTERVAL_DEFAULT = 20;
    public static final short INTERVAL_MIN = 1;

    public static final short INTERVAL_MAX = 2000;

    public static final int QUANTITY_DEFAULT = 64;
    public static final int QUANTITY_MIN = 1;

    public static final int QUANTITY_MAX = Integer.MAX_VALUE;
}
