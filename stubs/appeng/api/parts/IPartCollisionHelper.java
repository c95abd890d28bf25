// Stand-in for AE2's appeng.api.parts.IPartCollisionHelper: only the members this mod calls.
package appeng.api.parts;

/** Boxes are in pixels (0..16) in the part's frame, where z = 16 is the face the part sits on. */
public interface IPartCollisionHelper {
    void addBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
}
