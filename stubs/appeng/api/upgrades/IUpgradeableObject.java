// Stand-in for AE2's appeng.api.upgrades.IUpgradeableObject: only the members this mod calls.
package appeng.api.upgrades;

public interface IUpgradeableObject {
    IUpgradeInventory getUpgrades();
}
