// Stand-in for Minecraft's net.minecraft.world.InteractionResultHolder: only the members this mod calls.
package net.minecraft.world;

public class InteractionResultHolder {
}
