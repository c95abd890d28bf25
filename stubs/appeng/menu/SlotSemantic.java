// Stand-in for AE2's appeng.menu.SlotSemantic: only the members this mod calls.
package appeng.menu;

public class SlotSemantic {
}
