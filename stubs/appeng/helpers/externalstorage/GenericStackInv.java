// Stand-in for AE2's appeng.helpers.externalstorage.GenericStackInv: only the members this mod calls.
package appeng.helpers.externalstorage;

public class GenericStackInv {
}
