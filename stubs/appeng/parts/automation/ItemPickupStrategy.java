// Stand-in for AE2's appeng.parts.automation.ItemPickupStrategy: only the members this mod calls.
package appeng.parts.automation;

public class ItemPickupStrategy {
}
