// Stand-in for AE2's appeng.api.implementations.blockentities.ICraftingMachine: only the members this mod calls.
package appeng.api.implementations.blockentities;

public class ICraftingMachine {
}
