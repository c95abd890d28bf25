// Stand-in for AE2's appeng.client.gui.style.ScreenStyle: only the members this mod calls.
package appeng.client.gui.style;

public class ScreenStyle {
}
