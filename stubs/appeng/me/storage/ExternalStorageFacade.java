// Stand-in for AE2's appeng.me.storage.ExternalStorageFacade: only the members this mod calls.
package appeng.me.storage;

public class ExternalStorageFacade {
}
