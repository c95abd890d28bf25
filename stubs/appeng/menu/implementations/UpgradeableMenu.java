// Stand-in for AE2's appeng.menu.implementations.UpgradeableMenu: a menu on an upgradeable host: config slots, upgrade slots, player inventory.
package appeng.menu.implementations;

import appeng.api.config.RedstoneMode;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.menu.AEBaseMenu;
import appeng.menu.guisync.GuiSync;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.ItemLike;

public abstract class UpgradeableMenu<T extends IUpgradeableObject> extends AEBaseMenu {
    private final T host;
    @GuiSync(0)
    private RedstoneMode redStoneMode;

    public UpgradeableMenu(MenuType<?> menuType, int id, Inventory playerInventory, T host) {
        super(menuType, id, playerInventory, host);
        this.host = host;
        setupConfig();
        setupUpgrades(host.getUpgrades());
        createPlayerInventorySlots(playerInventory);
    }

    public T getHost() {
        return host;
    }

    protected void setupConfig() {
    }

    protected void loadSettingsFromHost(IConfigManager cm) {
    }

    public RedstoneMode getRedStoneMode() {
        return redStoneMode;
    }

    public boolean hasUpgrade(ItemLike upgradeCard) {
        return host.getUpgrades().isInstalled(upgradeCard);
    }

    public void setRedStoneMode(RedstoneMode redStoneMode) {
        this.redStoneMode = redStoneMode;
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide() && host instanceof IConfigurableObject configurable) {
            loadSettingsFromHost(configurable.getConfigManager());
        }
        super.broadcastChanges();
    }
}
