// Stand-in for AE2's appeng.api.storage.StorageHelper: inserts and extracts that cost grid power.
// Stand-in cost: 1 AE per operation (getAmountPerOperation units); what power cannot pay for is not moved.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredInsert(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long affordable = affordable(energy, what, amount);
        long inserted = affordable <= 0 ? 0 : inv.insert(what, affordable, mode, src);
        pay(energy, what, inserted, mode);
        return inserted;
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long affordable = affordable(energy, what, amount);
        long extracted = affordable <= 0 ? 0 : inv.extract(what, affordable, mode, src);
        pay(energy, what, extracted, mode);
        return extracted;
    }

    private static double cost(AEKey what, long amount) {
        return (double) amount / what.getAmountPerOperation();
    }

    private static long affordable(IEnergySource energy, AEKey what, long amount) {
        double available = energy.extractAEPower(cost(what, amount), Actionable.SIMULATE, PowerMultiplier.CONFIG);
        return Math.min(amount, (long) Math.floor(available * what.getAmountPerOperation() + 1e-9));
    }

    private static void pay(IEnergySource energy, AEKey what, long amount, Actionable mode) {
        if (mode == Actionable.MODULATE && amount > 0) {
            energy.extractAEPower(cost(what, amount), Actionable.MODULATE, PowerMultiplier.CONFIG);
        }
    }
}
