// Stand-in for AE2's appeng.menu.slot.FakeSlot: only the members this mod calls.
package appeng.menu.slot;

public class FakeSlot {
}
