// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer: only the members this mod calls.
package net.minecraft.world.item.crafting;

public class RecipeSerializer {
}
