// Stand-in for AE2's appeng.crafting.pattern.AEProcessingPattern: only the members this mod calls.
package appeng.crafting.pattern;

public class AEProcessingPattern {
}
