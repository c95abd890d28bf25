/*
 * Keys for a part's frequency, unit id and upgrades.
 */
package org.evbevex.core.constant;

public interface Pp2mpPartKeys {
    /*频段*/
    String FREQUENCY = "Frequency";
    String UNIT_ID = "UnitId";
    String UPGRADES = "Upgrades";
}
