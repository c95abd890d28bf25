// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: takes vertices and draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class VertexConsumer {
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        return this;
    }
}
