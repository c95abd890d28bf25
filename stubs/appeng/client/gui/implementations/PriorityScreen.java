// Stand-in for AE2's appeng.client.gui.implementations.PriorityScreen: only the members this mod calls.
package appeng.client.gui.implementations;

public class PriorityScreen {
}
