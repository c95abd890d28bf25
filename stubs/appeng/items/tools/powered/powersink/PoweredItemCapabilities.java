// Stand-in for AE2's appeng.items.tools.powered.powersink.PoweredItemCapabilities: an item's AE storage seen as FE.
package appeng.items.tools.powered.powersink;

import appeng.api.config.Actionable;
import appeng.api.config.PowerUnit;
import appeng.api.implementations.items.IAEItemPowerStorage;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** Accepts FE into the item's AE storage. */
public class PoweredItemCapabilities implements IEnergyStorage {
    private final ItemStack stack;
    private final IAEItemPowerStorage item;

    public PoweredItemCapabilities(ItemStack stack, IAEItemPowerStorage item) {
        this.stack = stack;
        this.item = item;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        double offered = PowerUnit.FE.convertTo(PowerUnit.AE, maxReceive);
        double leftover = item.injectAEPower(stack, offered, simulate ? Actionable.SIMULATE : Actionable.MODULATE);
        return (int) Math.round(PowerUnit.AE.convertTo(PowerUnit.FE, offered - leftover));
    }
}
