// Stand-in for AE2's appeng.client.render.cablebus.CubeBuilder: only the members this mod calls. No quads are built here.
package appeng.client.render.cablebus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class CubeBuilder {
    private final List<BakedQuad> output = new ArrayList<>();

    public void setTexture(TextureAtlasSprite texture) {
    }

    public void setEmissiveMaterial(boolean emissive) {
    }

    public void setColorRGB(int rgb) {
    }

    // Rendering is not modelled: no quads are produced.
    public void addCube(float x1, float y1, float z1, float x2, float y2, float z2) {
    }

    public List<BakedQuad> getOutput() {
        return output;
    }
}
