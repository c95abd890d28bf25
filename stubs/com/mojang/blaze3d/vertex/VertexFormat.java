// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: only named here.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}
