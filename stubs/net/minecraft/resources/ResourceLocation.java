// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: only the members this mod calls.
package net.minecraft.resources;

public class ResourceLocation {
}
