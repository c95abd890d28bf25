// Stand-in for AE2's appeng.api.storage.SupplierStorage: only the members this mod calls.
package appeng.api.storage;

public class SupplierStorage {
}
