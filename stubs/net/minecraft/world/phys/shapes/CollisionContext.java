// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: only named as a parameter type here.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
