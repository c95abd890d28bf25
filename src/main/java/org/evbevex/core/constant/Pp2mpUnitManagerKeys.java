/*
 * String keys for a unit manager. They cover unit config, frequency, unit id, the sync flag, the
 * aggregated provider filter, port assignments, and pending inputs along with their stack, mode
 * and slot fields.
 */
package org.evbevex.core.constant;

public interface Pp2mpUnitManagerKeys {

    /*下游选项*/
    String UNIT_CONFIG = "UnitConfig";

    String FREQUENCY = "Frequency";

    String UNIT_ID = "UnitId";

    String UNIT_MANAGER_SYNCED_ENABLED= "UnitManagerSyncedEnabled";

    /*汇总输入端口过滤器配置*/
    String PROVIDER_FILTER = "ProviderFilter";

    /*槽位分配*/
    String PORT_ASSIGNMENTS = "PortAssignments";

    /* pendingInput */
    String PENDING_INPUTS = "PendingInputs";
    String PENDING_INPUTS_STACK = "PendingInputsStack";
    String PENDING_INPUTS_MODE = "PendingInputsMode";
    String PENDING_INPUTS_SLOT = "PendingInputsSlot";
}
