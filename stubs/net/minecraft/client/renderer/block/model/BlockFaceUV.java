// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockFaceUV: a face's texture rectangle
// {u0, v0, u1, v1}; vertices 0..3 are its corners (u0,v0), (u0,v1), (u1,v1), (u1,v0). Rotation is left out.
package net.minecraft.client.renderer.block.model;

public record BlockFaceUV(float[] uvs) {
    public float getU(int vertex) {
        return uvs[vertex == 0 || vertex == 1 ? 0 : 2];
    }

    public float getV(int vertex) {
        return uvs[vertex == 0 || vertex == 3 ? 1 : 3];
    }
}
