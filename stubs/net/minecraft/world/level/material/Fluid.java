// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid kind, compared by identity.
package net.minecraft.world.level.material;

public class Fluid {
}
