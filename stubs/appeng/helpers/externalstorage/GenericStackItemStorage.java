// Stand-in for AE2's appeng.helpers.externalstorage.GenericStackItemStorage: only the members this mod calls.
package appeng.helpers.externalstorage;

public class GenericStackItemStorage {
}
