// Stand-in for AE2's appeng.menu.SlotSemantics: only the members this mod calls.
package appeng.menu;

public class SlotSemantics {
}
