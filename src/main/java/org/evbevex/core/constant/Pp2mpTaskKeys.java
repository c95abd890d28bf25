/*
 * String keys for a task's data. They cover the active and cancel flags, ids, last, converter and
 * primary entries, declared and remaining amounts, and recovery markers for the input and
 * extraction sides. They also cover the records list and third-party delivery and redstone-start
 * state.
 */
package org.evbevex.core.constant;

public interface Pp2mpTaskKeys {
    /* 任务数据 */
    String TASK = "Task";
    String ACTIVE = "Active";
    String CANCEL = "Cancel";
    String ID = "Id";
    String LAST = "Last";
    String CONVERTER = "Converter";
    String PRIMARY = "Primary";
    String DECLARED = "Declared";
    String REMAINING = "Remaining";

    /* 采集侧尝试恢复第一个任务 */
    String INPUT_RECOVERY = "InputRecovery";

    /* 分发侧尝试推出第二个任务 */
    String EXTRACTION_RECOVERY = "ExtractionRecovery";

    String RECORDS = "Records";

    /* 第三方状态 */
    String DELIVERY = "Delivery";
    String REDSTONE_START = "RedstoneStart";
}
