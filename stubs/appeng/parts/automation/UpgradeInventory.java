// Stand-in for AE2's upgrade inventories (appeng.parts.automation.*UpgradeInventory): one card per slot, and only
// as many of each card as Upgrades.add allowed for the upgradable item.
package appeng.parts.automation;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.Upgrades;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class UpgradeInventory extends AppEngInternalInventory implements IUpgradeInventory {
    private final Item upgradableItem;

    public UpgradeInventory(ItemLike upgradableItem, int slots, InternalInventoryHost host) {
        super(host, slots);
        this.upgradableItem = upgradableItem.asItem();
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        var current = getStackInSlot(slot);
        int installedElsewhere = getInstalledUpgrades(stack.getItem())
                - (!current.isEmpty() && current.getItem() == stack.getItem() ? 1 : 0);
        return installedElsewhere < Upgrades.getMaxInstallable(stack.getItem(), upgradableItem)
                && super.isItemValid(slot, stack);
    }

    @Override
    public int getInstalledUpgrades(ItemLike upgradeCard) {
        int count = 0;
        for (var stack : this) {
            if (stack.getItem() == upgradeCard.asItem()) {
                count += stack.getCount();
            }
        }
        return count;
    }
}
