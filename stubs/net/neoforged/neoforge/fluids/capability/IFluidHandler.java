// Stand-in for NeoForge's net.neoforged.neoforge.fluids.capability.IFluidHandler: only the members this mod and the
// AE2 stand-ins call.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    /** Returns the amount filled (or that would be). */
    int fill(FluidStack resource, FluidAction action);

    /** Returns what was (or would be) drained. */
    FluidStack drain(FluidStack resource, FluidAction action);

    enum FluidAction {
        EXECUTE, SIMULATE
    }
}
