// Stand-in for AE2's appeng.helpers.patternprovider.UnlockCraftingEvent: only the members this mod calls.
package appeng.helpers.patternprovider;

public class UnlockCraftingEvent {
}
