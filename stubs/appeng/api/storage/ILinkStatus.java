// Stand-in for AE2's appeng.api.storage.ILinkStatus: only the members this mod calls.
package appeng.api.storage;

public class ILinkStatus {
}
