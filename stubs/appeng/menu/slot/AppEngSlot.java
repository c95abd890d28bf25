// Stand-in for AE2's appeng.menu.slot.AppEngSlot: only the members this mod calls.
package appeng.menu.slot;

public class AppEngSlot {
}
