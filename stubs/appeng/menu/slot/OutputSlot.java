// Stand-in for AE2's appeng.menu.slot.OutputSlot: only the members this mod calls.
package appeng.menu.slot;

public class OutputSlot {
}
