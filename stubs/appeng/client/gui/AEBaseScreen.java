// Stand-in for AE2's appeng.client.gui.AEBaseScreen: only the members this mod calls.
package appeng.client.gui;

public class AEBaseScreen {
}
