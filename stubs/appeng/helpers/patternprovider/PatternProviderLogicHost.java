// Stand-in for AE2's appeng.helpers.patternprovider.PatternProviderLogicHost: only the members this mod calls.
package appeng.helpers.patternprovider;

public class PatternProviderLogicHost {
}
