/*
 * String keys for resource intake state: pending inserts, the active-pull flag, distribution mode,
 * provider filter, and the pull extraction interval and quantity.
 */
package org.evbevex.core.constant;

public interface Pp2mpResourceIntakeKeys {
    String PENDING_INSERT = "ResourceIntakePendingInsert";
    String ACTIVE_PULL = "ActivePull";

    /*分配*/
    String DISTRIBUTION_MODE = "DistributionMode";

    /*输入策略*/
    String PROVIDER_FILTER = "ProviderFilter";

    /*Pull提取配置*/
    String EXTRACTION_INTERVAL = "ExtractionInterval";
    String EXTRACTION_QUANTITY = "ExtractionQuantity";
}
