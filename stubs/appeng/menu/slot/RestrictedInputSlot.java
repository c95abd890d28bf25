// Stand-in for AE2's appeng.menu.slot.RestrictedInputSlot: only the members this mod calls.
package appeng.menu.slot;

public class RestrictedInputSlot {
}
