/*
 * Holds the mod identifier as a single compile-time string constant.
 */
package org.evbevex.core;

public final class ModConstants {
    public static final String MOD_ID = "ae2_batchcraft";
}
