// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelState: only the members this mod calls.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

public interface ModelState {
    Transformation getRotation();
}
