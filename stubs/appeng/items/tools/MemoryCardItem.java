// Stand-in for AE2's appeng.items.tools.MemoryCardItem: only the members this mod calls.
package appeng.items.tools;

public class MemoryCardItem {
}
