// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer: only named as a registry entry here.
package net.minecraft.world.item.crafting;

/**
 * Empty here; Minecraft's serializer also supplies a codec and a stream codec.
 */
public interface RecipeSerializer<T> {
}
