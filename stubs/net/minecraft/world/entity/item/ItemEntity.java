// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: only the members this mod calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
