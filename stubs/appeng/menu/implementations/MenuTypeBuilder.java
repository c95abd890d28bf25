// Stand-in for AE2's appeng.menu.implementations.MenuTypeBuilder: only the members this mod calls.
package appeng.menu.implementations;

public class MenuTypeBuilder {
}
