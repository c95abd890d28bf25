// Stand-in for AE2's appeng.api.behaviors.ExternalStorageStrategy: only the members this mod calls.
package appeng.api.behaviors;

public class ExternalStorageStrategy {
}
