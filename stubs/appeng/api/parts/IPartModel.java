// Stand-in for AE2's appeng.api.parts.IPartModel: only the members this mod calls.
package appeng.api.parts;

public class IPartModel {
}
