// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: only the members this mod calls.
package net.minecraft.world.item.enchantment;

public class ItemEnchantments {
}
