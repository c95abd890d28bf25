package org.evbevex.core.constant;

/**
 * PENDING_INPUTS has the same string as Pp2mpUnitManagerKeys.PENDING_INPUTS.
 */
public interface Pp2mpOutputKeys {
    /*下游选项*/

    /*
     * 下游选项。 无需要同步的属性
     * */
    String OUTPUT_CONFIG = "OutputConfig";

    /*
     * 下游选项。单一同步属性。
     *
     * 输出端口 下游连接
     * */
    String OUTPUT_SYNCED_ENABLED = "OutputSyncedEnabled";

    /*待上报 延迟打包*/
    String PENDING_INPUTS = "PendingInputs";
    /*side 需要ordinal*/
    String PENDING_SIDE = "Side";
    String PENDING_STACKS = "Stacks";
}
