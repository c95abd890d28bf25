/*
 * String keys for an input port's data. They cover the provider policy, input config, round-robin
 * cursor, allocation and split modes, the batch task with its units and slot, and in-flight,
 * cancel and recovery state. As interface fields, all are implicitly public static final.
 */
package org.evbevex.core.constant;

public interface Pp2mpInputKeys {

    /*输入端口策略 inputPortPolicy*/
    String LEGACY_PROVIDER_FILTER = "ProviderFilter";
    /**
     * These values equal Pp2mpProviderFilterKeys.UPGRADES and the PROVIDER_FILTER keys in
     * Pp2mpResourceIntakeKeys and Pp2mpUnitManagerKeys. Renaming a string here does not rename
     * those keys.
     */
    String LEGACY_PROVIDER_UPGRADES = "ProviderUpgrades";

    /* 输入端口配置 InputConfig */
    String INPUT_CONFIG = "InputConfig";

    /* 当多个订单可用时，控制当前订单起始cursor */
    String ROUND_ROBIN_CURSOR = "RoundRobinCursor";

    /*输入端口模式 TaskAllocationMode*/
    String TASK_ALLOCATION_MODE = "TaskAllocationMode";

    String TASK_SPLIT_MODE = "TaskSplitMode";

    /*输入端口任务*/
    String BATCH_TASK_PATTERN = "BatchTaskPattern";

    String BATCH_TASK_INPUTS = "BatchTaskInputs";
    String BATCH_TASK_SLOT = "BatchTaskSlot";
    String BATCH_TASK_TOTAL_UNITS = "BatchTaskTotalUnits";
    String BATCH_TASK_REMAINING_UNITS = "BatchTaskRemainingUnits";

    /*输入端口 打包进行中的一次性需求任务 InFlight*/
    String BATCH_TASK_CURSOR = "BatchTaskCursor";
    String BATCH_TASK_ROOT_MOST = "BatchTaskRootMost";
    String BATCH_TASK_ROOT_LEAST = "BatchTaskRootLeast";
    String BATCH_IN_FLIGHT_ENDPOINT = "BatchInFlightEndpoint";
    String BATCH_IN_FLIGHT_UNITS = "BatchInFlightUnits";
    String BATCH_IN_FLIGHT_CURSOR = "BatchInFlightCursor";

    String BATCH_INPUT_SLOTS = "BatchInputSlots";

    /*输入端口 送货进行中的一次性需求上报InFlight*/
    String BATCH_IN_FLIGHT_COMMITTED = "BatchInFlightCommitted";
    String BATCH_CANCEL_REQUESTED = "BatchCancelRequested";

    String INPUT_RECOVERY = "InputRecovery";
}
