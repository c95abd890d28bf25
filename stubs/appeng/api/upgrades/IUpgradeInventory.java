// Stand-in for AE2's appeng.api.upgrades.IUpgradeInventory: only the members this mod calls.
package appeng.api.upgrades;

public class IUpgradeInventory {
}
