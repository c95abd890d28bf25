// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: only named here.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
