// Stand-in for AE2's appeng.api.implementations.items.IAEItemPowerStorage: only the members this mod and the stand-ins call.
package appeng.api.implementations.items;

import appeng.api.config.Actionable;

import net.minecraft.world.item.ItemStack;

public interface IAEItemPowerStorage {
    /** Returns the amount that did not fit. */
    double injectAEPower(ItemStack stack, double amount, Actionable mode);

    /** Returns the amount extracted. */
    double extractAEPower(ItemStack stack, double amount, Actionable mode);

    double getAEMaxPower(ItemStack stack);

    double getAECurrentPower(ItemStack stack);
}
