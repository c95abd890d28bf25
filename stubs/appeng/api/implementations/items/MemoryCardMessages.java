// Stand-in for AE2's appeng.api.implementations.items.MemoryCardMessages: only the members this mod calls.
package appeng.api.implementations.items;

public enum MemoryCardMessages {
    INVALID_MACHINE,
    SETTINGS_LOADED,
    SETTINGS_SAVED,
    SETTINGS_RESET
}
