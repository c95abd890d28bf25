/*
 * Keys for provider filter markers, upgrades, limits with a nested value, and a copied whitelist.
 */
package org.evbevex.core.constant;

public interface Pp2mpProviderFilterKeys {
    String MARKERS = "ProviderMarkers";
    String UPGRADES = "ProviderUpgrades";
    String LIMITS = "ProviderLimits";
    String LIMIT_VALUE = "Value";
    String COPIED_WHITELIST = "ProviderCopiedWhitelist";
}
