// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
