// Stand-in for AE2's appeng.api.crafting.IPatternDetails: only the members this mod calls.
package appeng.api.crafting;

public class IPatternDetails {
}
