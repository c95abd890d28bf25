// Stand-in for AE2's appeng.api.implementations.items.IMemoryCard: only the members this mod calls.
package appeng.api.implementations.items;

public class IMemoryCard {
}
