// Stand-in for AE2's appeng.integration.modules.itemlists.EncodingHelper: only the members this mod calls.
package appeng.integration.modules.itemlists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.helpers.IPatternTerminalMenuHost;
import appeng.menu.me.common.GridInventoryEntry;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.menu.slot.FakeSlot;
import appeng.parts.encoding.EncodingMode;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Helpers for item-list mods (JEI) that fill the pattern encoding terminal. */
public final class EncodingHelper {
    private EncodingHelper() {
    }

    /**
     * The terminal's network inventory sorted by the comparator; each key's priority is its place in that order,
     * so the last key has the highest. The stand-in storage knows no craftable keys.
     */
    public static Map<AEKey, Integer> getIngredientPriorities(PatternEncodingTermMenu menu,
            Comparator<GridInventoryEntry> comparator) {
        var entries = new ArrayList<GridInventoryEntry>();
        if (menu.getTarget() instanceof IPatternTerminalMenuHost host && host.getInventory() instanceof MEStorage inventory) {
            for (var entry : inventory.getAvailableStacks()) {
                entries.add(new GridInventoryEntry(entry.getKey(), entry.getLongValue(), false));
            }
        }
        entries.sort(comparator);
        var priorities = new HashMap<AEKey, Integer>();
        for (int i = 0; i < entries.size(); i++) {
            priorities.put(entries.get(i).getWhat(), i);
        }
        return priorities;
    }

    /** Switches to processing and writes each input's first candidate and each output into the slots in order. */
    public static void encodeProcessingRecipe(PatternEncodingTermMenu menu, List<List<GenericStack>> inputs,
            List<GenericStack> outputs) {
        menu.setMode(EncodingMode.PROCESSING);
        // Each input takes its first candidate, whatever the network holds; AE2 instead picks the
        // candidate that ranks highest in the ingredient priorities.
        fill(menu.getProcessingInputSlots(), inputs.stream().map(c -> c.isEmpty() ? null : c.getFirst()).toList());
        fill(menu.getProcessingOutputSlots(), outputs);
    }

    /** Each slot is set as a client sets a fake slot (SET_FILTER to the server), the stack wrapped so fluids travel too. */
    private static void fill(FakeSlot[] slots, List<@Nullable GenericStack> stacks) {
        for (int i = 0; i < slots.length; i++) {
            var stack = i < stacks.size() ? stacks.get(i) : null;
            slots[i].setFilterTo(stack == null ? ItemStack.EMPTY : GenericStack.wrapInItemStack(stack));
        }
    }
}
