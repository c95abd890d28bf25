// Stand-in for AE2's appeng.api.util.KeyTypeSelection: only the members this mod calls.
package appeng.api.util;

public class KeyTypeSelection {
}
