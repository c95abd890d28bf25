// Stand-in for AE2's appeng.helpers.externalstorage.GenericStackFluidStorage: a generic inventory's fluid slots as an IFluidHandler.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class GenericStackFluidStorage implements IFluidHandler {
    private final GenericInternalInventory inv;

    public GenericStackFluidStorage(GenericInternalInventory inv) {
        this.inv = inv;
    }

    private static Actionable mode(FluidAction action) {
        return action == FluidAction.SIMULATE ? Actionable.SIMULATE : Actionable.MODULATE;
    }

    @Override
    public int getTanks() {
        return inv.size();
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return inv.getKey(tank) instanceof AEFluidKey fluid
                ? fluid.toStack((int) Math.min(inv.getAmount(tank), Integer.MAX_VALUE))
                : FluidStack.EMPTY;
    }

    /** Fills tanks in order until the resource is placed. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.getAmount() <= 0) {
            return 0;
        }
        var key = AEFluidKey.of(resource);
        long filled = 0;
        for (int tank = 0; tank < inv.size() && filled < resource.getAmount(); tank++) {
            filled += inv.insert(tank, key, resource.getAmount() - filled, mode(action));
        }
        return (int) filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.getAmount() <= 0) {
            return FluidStack.EMPTY;
        }
        var key = AEFluidKey.of(resource);
        long drained = 0;
        for (int tank = 0; tank < inv.size() && drained < resource.getAmount(); tank++) {
            drained += inv.extract(tank, key, resource.getAmount() - drained, mode(action));
        }
        return drained <= 0 ? FluidStack.EMPTY : key.toStack((int) drained);
    }
}
