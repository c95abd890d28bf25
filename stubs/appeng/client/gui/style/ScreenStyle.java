// Stand-in for AE2's appeng.client.gui.style.ScreenStyle: only named as a parameter type by this mod; carries no style data.
package appeng.client.gui.style;

public class ScreenStyle {
}
