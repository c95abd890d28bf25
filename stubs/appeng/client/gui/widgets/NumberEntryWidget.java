// Stand-in for AE2's appeng.client.gui.widgets.NumberEntryWidget: only the members this mod calls.
package appeng.client.gui.widgets;

public class NumberEntryWidget {
}
