// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexSorting: only named here.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {
    };
}
