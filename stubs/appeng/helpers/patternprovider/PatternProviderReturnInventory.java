// Stand-in for AE2's appeng.helpers.patternprovider.PatternProviderReturnInventory: only the members this mod calls.
package appeng.helpers.patternprovider;

public class PatternProviderReturnInventory {
}
