// Stand-in for AE2's appeng.helpers.patternprovider.UnlockCraftingEvent: what a locked pattern provider waits for.
package appeng.helpers.patternprovider;

public enum UnlockCraftingEvent {
    PULSE,
    RESULT
}
