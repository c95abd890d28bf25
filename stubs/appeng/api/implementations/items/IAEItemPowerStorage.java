// Stand-in for AE2's appeng.api.implementations.items.IAEItemPowerStorage: only the members this mod calls.
package appeng.api.implementations.items;

public class IAEItemPowerStorage {
}
