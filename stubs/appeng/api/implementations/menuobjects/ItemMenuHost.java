// Stand-in for AE2's appeng.api.implementations.menuobjects.ItemMenuHost: only the members this mod calls.
package appeng.api.implementations.menuobjects;

public class ItemMenuHost {
}
