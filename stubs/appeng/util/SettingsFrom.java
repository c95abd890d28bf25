// Stand-in for AE2's appeng.util.SettingsFrom: only the members this mod calls.
package appeng.util;

public enum SettingsFrom { MEMORY_CARD, DISMANTLE_ITEM }
