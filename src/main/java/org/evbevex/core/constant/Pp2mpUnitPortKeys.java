/*
 * String keys for a unit port: frequency, unit id, upgrades, filter markers, the sync flag,
 * priority, output port mode and the input precheck config.
 */
package org.evbevex.core.constant;

public interface Pp2mpUnitPortKeys {
    /*频段*/
    String FREQUENCY = "Frequency";
    String UNIT_ID = "UnitId";
    String UPGRADES = "Upgrades";

    String FILTER_MARKERS = "FilterMarkers";

    String UNIT_PORT_SYNCED_ENABLED = "UnitPortSyncedEnabled";

    /* 汇总端口优先级 */
    String PRIORITY = "Priority";

    String OUTPUT_PORT_MODE = "OutputPortMode";

    /*输入端口 派单前预检配置*/
    String INPUT_PRECHECK = "InputPrecheck";
}
