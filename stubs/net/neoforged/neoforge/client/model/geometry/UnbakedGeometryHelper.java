// Stand-in for NeoForge's net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper: only the members this
// mod calls while baking.
package net.neoforged.neoforge.client.model.geometry;

import java.util.List;
import java.util.Map;

import com.mojang.math.Transformation;

import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;

public final class UnbakedGeometryHelper {
    private UnbakedGeometryHelper() {
    }

    public static ModelState composeRootTransformIntoModelState(ModelState modelState, Transformation rootTransform) {
        // The lambda keeps only the composed rotation, so uv lock falls to ModelState's default of
        // off.
        return rootTransform.isIdentity() ? modelState : () -> modelState.getRotation().compose(rootTransform);
    }

    /** An item layer: one flat element with a front and a back face over the whole sprite. */
    public static List<BlockElement> createUnbakedItemElements(int layerIndex, TextureAtlasSprite sprite) {
        // Only the two broad faces; NeoForge also adds edge faces along the sprite's opaque
        // pixels.
        var uv = new BlockFaceUV(new float[] {0, 0, 16, 16});
        String texture = "#layer" + layerIndex;
        return List.of(new BlockElement(Map.of(Direction.SOUTH, new BlockElementFace(null, layerIndex, texture, uv),
                Direction.NORTH, new BlockElementFace(null, layerIndex, texture, uv))));
    }
}
