// Stand-in for AE2's appeng.client.gui.widgets.UpgradesPanel: the column holding the upgrade slots, with its tooltip;
// the slots are placed by their style entry and nothing is drawn.
package appeng.client.gui.widgets;

import java.util.List;
import java.util.function.Supplier;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

public class UpgradesPanel implements ICompositeWidget {
    public UpgradesPanel(List<Slot> slots, Supplier<List<Component>> tooltipSupplier) {
    }

    @Override
    public void setPosition(Point position) {
    }
}
