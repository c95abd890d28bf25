/*
 * Lists unit port kinds; MaterialOutputMode.matchPort maps output modes onto these.
 */
package org.evbevex.core.unit;

public enum UnitPortType {
    DROP,
    COLLECT,
    PLACE,
    BREAK,
    TRANSFER,
    RETURN,
    EXTRACT,
    REDSTONE,
    PROVIDER,
    ENERGY
}
