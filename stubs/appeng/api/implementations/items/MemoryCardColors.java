// Stand-in for AE2's appeng.api.implementations.items.MemoryCardColors: the colour code a memory card shows.
package appeng.api.implementations.items;

import java.util.List;

import appeng.api.util.AEColor;

public record MemoryCardColors(List<AEColor> colors) {
}
