// Stand-in for AE2's appeng.api.implementations.menuobjects.IMenuItem: only the members this mod calls.
package appeng.api.implementations.menuobjects;

public class IMenuItem {
}
