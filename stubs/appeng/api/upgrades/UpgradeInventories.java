// Stand-in for AE2's appeng.api.upgrades.UpgradeInventories: only the members this mod and the stand-ins call.
package appeng.api.upgrades;

import java.util.function.BiConsumer;

import appeng.api.ids.AEComponents;
import appeng.parts.automation.UpgradeInventory;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {
    }

    /** Upgrades of a machine (part or block entity); the callback runs after every change. */
    public static IUpgradeInventory forMachine(ItemLike machineType, int maxUpgrades, Runnable changeCallback) {
        return new UpgradeInventory(machineType, maxUpgrades, new InternalInventoryHost() {
            @Override
            public void saveChangedInventory(AppEngInternalInventory inv) {
                changeCallback.run();
            }

            @Override
            public boolean isClientSide() {
                return false;
            }
        });
    }

    /** Upgrades kept in the item stack's UPGRADES component; the callback runs after every change. */
    public static IUpgradeInventory forItem(ItemStack stack, int maxUpgrades,
            BiConsumer<ItemStack, IUpgradeInventory> changeCallback) {
        var inv = new UpgradeInventory(stack.getItem(), maxUpgrades, new InternalInventoryHost() {
            @Override
            public void saveChangedInventory(AppEngInternalInventory inv) {
                stack.set(AEComponents.UPGRADES, inv.toItemContainerContents());
                changeCallback.accept(stack, (IUpgradeInventory) inv);
            }

            @Override
            public boolean isClientSide() {
                return false;
            }
        });
        inv.fromItemContainerContents(stack.getOrDefault(AEComponents.UPGRADES, ItemContainerContents.EMPTY));
        return inv;
    }
}
