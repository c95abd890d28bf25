// Stand-in for AE2's appeng.client.gui.widgets.UpgradesPanel: the column holding the upgrade slots, with its tooltip.
package appeng.client.gui.widgets;

import java.util.List;
import java.util.function.Supplier;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

public class UpgradesPanel implements ICompositeWidget {
    private final List<Slot> slots;
    private final Supplier<List<Component>> tooltipSupplier;
    private Point position = new Point(0, 0);

    public UpgradesPanel(List<Slot> slots, Supplier<List<Component>> tooltipSupplier) {
        this.slots = slots;
        this.tooltipSupplier = tooltipSupplier;
    }

    @Override
    public void setPosition(Point position) {
        this.position = position;
    }
}
