/*
 * Feeds one flux key into the grid's energy service by converting FE amounts to AE power. The grid
 * is fetched from the supplier on each call, so supports and insert both fail while the node has
 * no grid. insert first simulates an injection to work out how many whole FE units fit. In
 * modulate mode it then injects exactly that planned amount and reports what was accepted, never
 * more than planned.
 */
package org.evbevex.part.resource_intake;

import appeng.api.config.Actionable;
import appeng.api.config.PowerUnit;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public final class Pp2mpResourceIntakeEnergy {

    private static final ResourceLocation FLUX_TYPE = ResourceLocation.fromNamespaceAndPath("appflux", "flux");
    private static final ResourceLocation FE_KEY = ResourceLocation.fromNamespaceAndPath("appflux", "fe");
    /**
     * 2^53 is the largest range in which every long is exact as a double, so the FE to AE
     * conversion does not lose whole units.
     */
    private static final long MAX_EXACT_AMOUNT = 1L << 53;

    private final Supplier<@Nullable IGrid> gridSupplier;

    public Pp2mpResourceIntakeEnergy(Supplier<@Nullable IGrid> gridSupplier) {
        this.gridSupplier = gridSupplier;
    }

    public boolean supports(AEKeyType type) {
        return FLUX_TYPE.equals(type.getId()) && this.gridSupplier.get() != null;
    }

    public long insert(AEKey what, long amount, Actionable mode) {
        // Only the fe key of the flux type is accepted; zero or negative amounts and any other key
        // return 0.
        if (amount <= 0 || !FLUX_TYPE.equals(what.getType().getId()) || !FE_KEY.equals(what.getId())) {
            return 0;
        }
        var grid = this.gridSupplier.get();
        if (grid == null) {
            return 0;
        }

        var energy = grid.getEnergyService();
        var offered = Math.min(amount, MAX_EXACT_AMOUNT);
        var offeredPower = PowerUnit.FE.convertTo(PowerUnit.AE, offered);
        var overflow = energy.injectPower(offeredPower, Actionable.SIMULATE);
        // Whole FE units that the simulated injection would take, clamped to [0, offered]. For
        // example, if 1000 FE is offered and the accepted power converts back to 749.6 FE, planned
        // is 749.
        long planned = (long) Math.clamp(
                Math.floor(PowerUnit.AE.convertTo(PowerUnit.FE, offeredPower - overflow)),
                0.0,
                offered
        );
        if (mode == Actionable.SIMULATE || planned == 0) {
            return planned;
        }

        var powerToInject = PowerUnit.FE.convertTo(PowerUnit.AE, planned);
        var powerOverflow = energy.injectPower(powerToInject, Actionable.MODULATE);
        var inserted = PowerUnit.AE.convertTo(PowerUnit.FE, powerToInject - powerOverflow);
        // Rounding up absorbs floating-point loss in the two conversions, and the clamp keeps the
        // reported amount at or below planned.
        return (long) Math.clamp(Math.ceil(inserted), 0.0, planned);
    }
}
